package BranoNia;

import java.util.Vector;

/** An element of a parsed document or script: its name, attributes, text and children. */
public class XmlElement
{
	/** The qualified name, such as rsb:call. */
	public String name;
	/** The attributes, as Attribute. */
	public Vector attributes = new Vector();
	/** The element's own text, without that of its children. */
	StringBuffer text = new StringBuffer();
	/** The tag that renders this element in a script, or null. */
	public Object renderer;
	private Vector children = new Vector();
	private XmlElement parent;

	XmlElement(String name, XmlElement parent)
	{
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	public Vector children()
	{
		return children;
	}

	public XmlElement getParent()
	{
		return parent;
	}

	/** The value of the attribute with this qualified name, or null. */
	String getAttribute(String qName)
	{
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.get(i);
			if (a.qName.equals(qName))
				return a.value;
		}
		return null;
	}

	String getLocalName()
	{
		return name.substring(name.indexOf(':') + 1);
	}
}
