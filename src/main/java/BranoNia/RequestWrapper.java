package BranoNia;

/** The context an operation runs in, over an ExecutionContext. */
public class RequestWrapper implements OperationContext
{
	private ExecutionContext context;
	private FeedItem output = new FeedItem();

	public RequestWrapper(ExecutionContext context)
	{
		this.context = context;
	}

	ExecutionContext getContext()
	{
		return context;
	}

	public String getParam(String name)
	{
		return context.inputs.getValue(name);
	}

	public String getParam(String name, int index)
	{
		return context.inputs.getValue(name, index);
	}

	public int countParams(String name)
	{
		return context.inputs.countValues(name);
	}

	public FeedItem getOutput()
	{
		return output;
	}

	public void writeItem()
	{
		context.push(output);
		output = new FeedItem();
	}

	public FeedItem createItem()
	{
		return new FeedItem();
	}

	public String resolvePath(String path)
	{
		if (path == null)
			return null;
		java.io.File file = new java.io.File(path);
		String base = getParam("_path");
		if (file.isAbsolute() || Strings.isEmpty(base))
			return file.getPath();
		return new java.io.File(base, path).getPath();
	}

	public Object getService(String name)
	{
		return "language.service".equals(name) ? context.getLanguage() : null;
	}

	/**
	 * Fetches the feed, makes its channel values the _meta item, and hands each item to the handler
	 * with the output item holding a copy of it, for the handler to write.
	 */
	void fetch(String url, FeedItem output, ItemHandler handler) throws OperationException
	{
		FeedFetcher fetcher = new FeedFetcher(getParam("_path"), url);
		fetcher.run(context);
		if (fetcher.error != null)
			throw fetcher.error;
		context.getReader().openLocation(fetcher.channel, false);
		this.output = output;
		for (int i = 0; i < fetcher.getResultCount(); i++) {
			this.output.remove("*");
			this.output.copyFrom(fetcher.getResult(i));
			handler.onEntry(fetcher.getResult(i));
		}
		// what the handler did not write stays unwritten
		this.output = new FeedItem();
	}
}
