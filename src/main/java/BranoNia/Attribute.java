/*
 * Holds one start-tag attribute and splits its qualified name at the first colon, throwing
 * FormatException when the prefix or the local part would be empty.
 */
package BranoNia;

/** An attribute of a start tag: its qualified name and value. */
class Attribute
{
	String qName;
	String value;

	Attribute(String qName, String value)
	{
		this.qName = qName;
		this.value = value;
	}

	String getLocalName() throws FormatException
	{
		// With no colon this is the whole name; "a:b:c" gives "b:c".
		String local = qName.substring(qName.indexOf(':') + 1);
		if (local.length() == 0)
			throw new FormatException("The attribute name '" + qName + "' has no local part.");
		return local;
	}

	String getAttrPrefix() throws FormatException
	{
		int colon = qName.indexOf(':');
		if (colon == 0)
			throw new FormatException("The attribute name '" + qName + "' has an empty prefix.");
		return colon < 0 ? "" : qName.substring(0, colon);
	}

	String getAttrValue()
	{
		return value;
	}
}
