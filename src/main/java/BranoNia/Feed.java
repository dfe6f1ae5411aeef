package BranoNia;

import java.util.Vector;

/**
 * What a WebDAV multistatus document holds. In listing mode, resources (href, display name,
 * language, length, type, last modified); otherwise responses (href, raw markup and properties).
 */
class Feed
{
	boolean listingMode = false;
	/** Object[] {href, raw markup, Vector of Property}. */
	Vector responses = new Vector();
	/** String[] {href, display name, language, length, type, last modified}. */
	Vector resources = new Vector();
	private Vector properties = new Vector();
	private Vector namespaces = new Vector();

	/** Starts the properties of a new response. */
	void startResponse()
	{
		properties = new Vector();
	}

	int getPropertyCount()
	{
		return properties.size();
	}

	void setPropertyCount(int count)
	{
		while (properties.size() < count)
			properties.add(new Property());
		properties.setSize(count);
	}

	Property getProperty(int index) throws FormatException
	{
		if (index < 0 || index >= properties.size())
			throw new FormatException("No property at " + index + ".");
		return (Property) properties.get(index);
	}

	void addResponse(String href, String raw)
	{
		responses.add(new Object[] {href, raw, properties});
	}

	void addResource(String href, String name, String language, String length, String type, String modified)
	{
		resources.add(new String[] {href, name, language, length, type, modified});
	}

	Vector getNamespaces()
	{
		return namespaces;
	}
}
