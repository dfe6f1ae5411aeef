package BranoNia;

/**
 * rsb:call op=...: runs the operation, then renders the child tags once for each item it outputs,
 * that item being the current one (with ignoreprefix, its attributes lose that prefix); rsb:last
 * children render after the last item. With out=name each item is also the named item.
 */
public class CallTag implements Renderable
{
	private XmlElement element;

	CallTag(XmlElement element) throws TagSyntaxException
	{
		this.element = element;
		if (element.getAttribute("op") == null)
			throw new TagSyntaxException("rsb:call", "rsb:call needs an op.", element);
	}

	public void render(ExecutionContext info) throws OperationException
	{
		ExecutionContext child = info.createChild(null, null, null);
		OperationRegistry.run(element.getAttribute("op"), child);
		String prefix = element.getAttribute("ignoreprefix");
		String out = element.getAttribute("out");
		FeedItem saved = info.currentItem;
		try {
			for (int i = 0; i < child.results.size(); i++) {
				FeedItem result = (FeedItem) child.results.get(i);
				FeedItem item = new FeedItem();
				String[] names = result.attributeNames();
				for (int n = 0; n < names.length; n++) {
					String name = names[n];
					if (prefix != null && name.toLowerCase().startsWith(prefix.toLowerCase() + ":"))
						name = name.substring(prefix.length() + 1);
					for (int v = 0; v < result.countValues(names[n]); v++)
						item.addValue(name, result.getValue(names[n], v));
				}
				info.currentItem = item;
				if (out != null)
					info.getLanguage().setItem(out, item);
				ScriptTag.renderChildren(element.children(), info, true);
			}
			ScriptTag.renderLast(element.children(), info);
		} finally {
			info.currentItem = saved;
		}
	}
}
