package BranoNia;

/**
 * rsb:enum attr=...: renders the child tags once for each value of the attribute of the current
 * item, with _value and _index (from 1) set on it; rsb:last children render after the last value.
 */
public class EnumTag implements Renderable
{
	private XmlElement element;

	EnumTag(XmlElement element) throws TagSyntaxException
	{
		this.element = element;
		if (element.getAttribute("attr") == null)
			throw new TagSyntaxException("rsb:enum", "rsb:enum needs an attr.", element);
	}

	public void render(ExecutionContext info) throws OperationException
	{
		String attr = element.getAttribute("attr");
		int count = info.currentItem.countValues(attr);
		for (int i = 0; i < count; i++) {
			info.currentItem.setValue("_value", info.currentItem.getValue(attr, i));
			info.currentItem.setValue("_index", String.valueOf(i + 1));
			ScriptTag.renderChildren(element.children(), info, true);
		}
		ScriptTag.renderLast(element.children(), info);
	}
}
