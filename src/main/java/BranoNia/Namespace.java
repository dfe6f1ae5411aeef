package BranoNia;

/**
 * Namespace equality and hashing both fall back to XmlNodeBase, except for the String comparison
 * in equals.
 */
public class Namespace extends XmlNodeBase  {

	// Private properties
	private String prefix;
	private String uri;
	/**
	 * Starts false; neither constructor sets it.
	 */
	private boolean selected;

	// Default constructor
	public Namespace() {
		// Empty strings rather than nulls, so toString and the String branch of equals can
		// dereference both fields.
		this("", "");
	}

	// Constructor taking in the prefix and uri values
	public Namespace(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	// Returns the namespace prefix
	public String getPrefix() {
		return prefix;
	}

	// Returns the namespace URI
	public String getUri() {
		return uri;
	}

	// Returns if this namespace is selected
	public boolean isSelected() {
		return this.selected;
	}

	// Sets the prefix
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	// Sets the URI
	public void setUri(String uri) {
		this.uri = uri;
	}

	// Sets the selected value
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// Equals override
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof String) {
			String name = (String)obj;
			if (name.indexOf(':') > 0) {
				return (this.uri + ":" + name).equals(this.uri + ":" + this.prefix);
			} else {
				return name.equals(prefix);
			}
		} else {
			// Any non-String argument uses the inherited equality, which hashCode also uses.
			return super.equals(obj);
		}
	}

	// Override
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	// Returns the string representation of this namespace
	@Override
	public String toString() {
		StringBuffer objNamespace = new StringBuffer();
		objNamespace.append("xmlns");
		// A URI of "xmlns" produces xmlns="<prefix>" with no colon part; any other URI produces
		// xmlns:<uri>="<prefix>".
		if (!this.uri.equals("xmlns")) {
			objNamespace.append(":" + this.uri);
		}
		objNamespace.append("=\"" + this.prefix + "\"");

		return objNamespace.toString();
	}

	// Override
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// Returns if the given prefix matches this namespace
	public boolean matchesPrefix(String text) {
		return Wildcards.matches(this.prefix, text);
	}

}
