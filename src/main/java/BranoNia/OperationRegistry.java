package BranoNia;

/**
 * The engine's operations by name: rssproviderGetFeed (GetFeedHandler), feedGet, feedSearch,
 * feedUnion and feedJoin. Inputs left unset take the defaults of the operation's rsb:info.
 */
class OperationRegistry
{
	/** The rsb:info of the operation, "" when it has none, or null for an unknown one. */
	static String describe(String op)
	{
		switch (op.toLowerCase()) {
			case "rssprovidergetfeed": return new GetFeedHandler().getDescription();
			case "feedget": return new RssGetFeedOperation().getDescriptor();
			case "feedsearch": return new FeedSearchHandler().getDescription();
			case "feedunion": return new UnionFeed().getInfo();
			case "feedjoin": return new FeedJoinOperation().getDescription();
		}
		return null;
	}

	/** Runs the operation in the context; its items end in the context's results. */
	static void run(String op, ExecutionContext context) throws OperationException
	{
		String info = describe(op);
		if (info == null)
			throw new OperationException(op, "Unknown operation " + op + ".");
		if (info.length() > 0) {
			XmlElement description;
			try {
				description = (XmlElement) new FeedParser(null, info).document.children().get(0);
			} catch (FormatException e) {
				throw new OperationException(op, "The description of " + op + " is not well-formed: " + e.getMessage(), e);
			}
			for (int i = 0; i < description.children().size(); i++) {
				XmlElement input = (XmlElement) description.children().get(i);
				String name = input.getAttribute("name");
				String def = input.getAttribute("default") != null ? input.getAttribute("default") : input.getAttribute("def");
				if (input.name.equals("input") && def != null && context.inputs.countValues(name.replace("#", "")) == 0)
					context.inputs.setValue(name.replace("#", ""), def);
			}
		}
		RequestWrapper request = new RequestWrapper(context);
		int start = context.results.size();
		ExecutionContext previous = ExecutionContext.current.get();
		ExecutionContext.current.set(context);
		try {
			switch (op.toLowerCase()) {
				case "rssprovidergetfeed": new GetFeedHandler().fetchFeed(request); break;
				case "feedget": new RssGetFeedOperation().execute(request); break;
				case "feedsearch": new FeedSearchHandler().execute(request); break;
				case "feedunion": new UnionFeed().execute(request); break;
				case "feedjoin": new FeedJoinOperation().execute(request); break;
			}
		} finally {
			ExecutionContext.current.set(previous);
		}
		// the operation's own item, when it filled one, comes before those it pushed
		if (request.getOutput().attributeNames().length > 0)
			context.results.insertElementAt(request.getOutput(), start);
	}
}
