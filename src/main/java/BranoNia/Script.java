package BranoNia;

import java.util.Vector;

/** Loads an rsb script into elements with their tags, and runs it. */
class Script
{
	/** Parses the script and gives each rsb tag its renderer, parents before children. */
	static XmlElement load(String text) throws OperationException
	{
		FeedParser parser;
		try {
			parser = new FeedParser(null, text);
		} catch (FormatException e) {
			throw new OperationException("rsb:script", "The script is not well-formed: " + e.getMessage(), e);
		}
		XmlElement root = (XmlElement) parser.document.children().get(0);
		attach(root);
		return root;
	}

	private static void attach(XmlElement e) throws TagSyntaxException
	{
		if (e.name.equals("rsb:info"))
			return;
		if (e.name.equals("rsb:script"))
			e.renderer = new ScriptTag(e);
		else if (e.name.equals("rsb:call"))
			e.renderer = new CallTag(e);
		else if (e.name.equals("rsb:set"))
			e.renderer = new SetTag(e);
		else if (e.name.equals("rsb:push"))
			e.renderer = new PushTag();
		else if (e.name.equals("rsb:last"))
			e.renderer = new LastTag(e);
		else if (e.name.equals("rsb:enum"))
			e.renderer = new EnumTag(e);
		else if (e.name.startsWith("rsb:"))
			throw new TagSyntaxException(e.name, "Unknown tag " + e.name + ".", e);
		for (int i = 0; i < e.children().size(); i++)
			attach((XmlElement) e.children().get(i));
	}

	/** The script's rsb:info element, or null. */
	static XmlElement info(XmlElement root)
	{
		for (int i = 0; i < root.children().size(); i++)
			if (((XmlElement) root.children().get(i)).name.equals("rsb:info"))
				return (XmlElement) root.children().get(i);
		return null;
	}

	/** The attr elements of the script's rsb:info: its columns. */
	static Vector columns(XmlElement root)
	{
		Vector columns = new Vector();
		XmlElement info = info(root);
		for (int i = 0; info != null && i < info.children().size(); i++)
			if (((XmlElement) info.children().get(i)).name.equals("attr"))
				columns.add(info.children().get(i));
		return columns;
	}

	/** Renders the script and gives the items it pushed. */
	static Vector run(XmlElement root, ExecutionContext context) throws OperationException
	{
		((Renderable) root.renderer).render(context);
		return context.results;
	}
}
