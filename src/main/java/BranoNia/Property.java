/*
 * Plain holder of a WebDAV response property's status, attributes, name, namespace and value, each
 * set by its own setter without checks.
 */
package BranoNia;

/** A WebDAV property of a response. */
class Property
{
	String status;
	String attributes;
	String name;
	String namespace;
	String value;

	void setStatus(String status)
	{
		this.status = status;
	}

	void setAttributes(String attributes)
	{
		this.attributes = attributes;
	}

	void setName(String name)
	{
		this.name = name;
	}

	void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	void setValue(String value)
	{
		this.value = value;
	}
}
