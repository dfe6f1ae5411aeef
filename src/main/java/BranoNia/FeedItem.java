package BranoNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of named attributes, each with one or more values, such as an entry of a feed or a row.
 * Names are matched case-insensitively and keep the spelling they were first given.
 */
public class FeedItem
{
	/** Names in the order they were added. */
	private Vector names = new Vector();
	/** Lower-case name to its Vector of values. */
	private Hashtable values = new Hashtable();

	private Vector valuesOf(String name, boolean create)
	{
		Vector v = (Vector) values.get(name.toLowerCase());
		if (v == null && create) {
			v = new Vector();
			values.put(name.toLowerCase(), v);
			names.add(name);
		}
		return v;
	}

	/** The first value, or null when the item lacks the attribute. */
	public String getValue(String name)
	{
		return getValue(name, 0);
	}

	/** The value at index, or null. */
	public String getValue(String name, int index)
	{
		Vector v = valuesOf(name, false);
		return v == null || index < 0 || index >= v.size() ? null : (String) v.get(index);
	}

	public int countValues(String name)
	{
		Vector v = valuesOf(name, false);
		return v == null ? 0 : v.size();
	}

	/** Makes value the only value of the attribute. */
	public void setValue(String name, String value)
	{
		Vector v = valuesOf(name, true);
		v.clear();
		v.add(value);
	}

	/** Sets the value at index, filling the values before it with "". */
	public void setValue(String name, String value, int index)
	{
		Vector v = valuesOf(name, true);
		while (v.size() <= index)
			v.add("");
		v.set(index, value);
	}

	public void addValue(String name, String value)
	{
		valuesOf(name, true).add(value);
	}

	/** Copies every attribute of item, replacing the values of attributes of the same name. */
	public void copyFrom(FeedItem item)
	{
		for (int i = 0; i < item.names.size(); i++) {
			String name = (String) item.names.get(i);
			Vector v = valuesOf(name, true);
			v.clear();
			v.addAll(item.valuesOf(name, false));
		}
	}

	/** Removes the attributes whose names match the pattern ('*' and '?' wildcards). */
	public void remove(String pattern)
	{
		for (int i = names.size() - 1; i >= 0; i--) {
			String name = (String) names.get(i);
			if (Wildcards.matches(pattern.toLowerCase(), name.toLowerCase())) {
				names.remove(i);
				values.remove(name.toLowerCase());
			}
		}
	}

	public String[] attributeNames()
	{
		return (String[]) names.toArray(new String[0]);
	}
}
