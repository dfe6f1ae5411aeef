package BranoNia;

/** rsb:set attr=... value=...: sets an attribute of the current item, or of a named item like _log. */
class SetTag implements Renderable
{
	private XmlElement element;

	SetTag(XmlElement element) throws TagSyntaxException
	{
		this.element = element;
		if (element.getAttribute("attr") == null)
			throw new TagSyntaxException("rsb:set", "rsb:set needs an attr.", element);
	}

	public void render(ExecutionContext info) throws OperationException
	{
		String attr = element.getAttribute("attr");
		String value = new Evaluator(info).evaluate(element.getAttribute("value") != null ? element.getAttribute("value") : element.text.toString());
		int dot = attr.indexOf('.');
		AbstractLogger logger = dot > 0 ? info.getLogger(attr.substring(0, dot)) : null;
		if (logger != null)
			logger.setLevelText(attr.substring(dot + 1), value);
		else
			info.currentItem.setValue(attr, value);
	}
}
