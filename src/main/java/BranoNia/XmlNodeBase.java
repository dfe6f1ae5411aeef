package BranoNia;

/** Base of the XML node values: cloneable, equal only to themselves. */
public abstract class XmlNodeBase implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
