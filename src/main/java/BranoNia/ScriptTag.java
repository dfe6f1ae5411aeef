package BranoNia;

import java.util.Vector;

/** rsb:script: renders its child tags; a nested one with a method runs only for that method (GET). */
class ScriptTag implements Renderable
{
	private XmlElement element;

	ScriptTag(XmlElement element)
	{
		this.element = element;
	}

	public void render(ExecutionContext info) throws OperationException
	{
		String method = element.getAttribute("method");
		if (method != null && !method.equalsIgnoreCase("GET"))
			return;
		renderChildren(element.children(), info, false);
	}

	/** Renders the tags among children; with skipLast the rsb:last tags are left for later. */
	static void renderChildren(Vector children, ExecutionContext info, boolean skipLast) throws OperationException
	{
		for (int i = 0; i < children.size(); i++) {
			Object renderer = ((XmlElement) children.get(i)).renderer;
			if (renderer != null && !(skipLast && renderer instanceof LastTag))
				((Renderable) renderer).render(info);
		}
	}

	/** Renders the rsb:last tags among children. */
	static void renderLast(Vector children, ExecutionContext info) throws OperationException
	{
		for (int i = 0; i < children.size(); i++) {
			Object renderer = ((XmlElement) children.get(i)).renderer;
			if (renderer instanceof LastTag)
				((Renderable) renderer).render(info);
		}
	}
}
