/*
 * Orders FeedItem objects by several attributes in turn, reading the three arrays at the same
 * index for each attribute; the first attribute on which two items differ decides.
 */
package BranoNia;

import java.util.Comparator;

/** Orders items by attributes, each ascending or not, compared as numbers (type 4) or else as text. */
class ItemComparator implements Comparator
{
	static final int NUMBER = 4;
	private String[] attributes;
	private boolean[] ascending;
	private int[] types;

	ItemComparator(String[] attributes, boolean[] ascending, int[] types)
	{
		this.attributes = attributes;
		this.ascending = ascending;
		this.types = types;
	}

	public int compare(Object a, Object b)
	{
		for (int i = 0; i < attributes.length; i++) {
			String x = ((FeedItem) a).getValue(attributes[i]);
			String y = ((FeedItem) b).getValue(attributes[i]);
			int c;
			// A missing number counts as 0, so an absent value sorts with "0"; a present value
			// that is not a number throws NumberFormatException.
			if (types[i] == NUMBER)
				c = Double.compare(x == null ? 0 : Double.parseDouble(x), y == null ? 0 : Double.parseDouble(y));
			else
				c = String.valueOf(x).compareTo(String.valueOf(y));
			if (c != 0)
				return ascending[i] ? c : -c;
		}
		return 0;
	}
}
