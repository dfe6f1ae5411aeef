package BranoNia;

import java.util.Vector;

/** Splitting of option strings. */
class StringUtil2
{
	/** Splits s at each sep; trim trims the parts, and keepEmpty keeps the empty ones. */
	static String[] split(String s, String sep, boolean trim, boolean keepEmpty)
	{
		Vector parts = new Vector();
		if (s != null) {
			int start = 0;
			while (true) {
				int end = s.indexOf(sep, start);
				String part = s.substring(start, end < 0 ? s.length() : end);
				if (trim)
					part = part.trim();
				if (keepEmpty || part.length() > 0)
					parts.add(part);
				if (end < 0)
					break;
				start = end + sep.length();
			}
		}
		return (String[]) parts.toArray(new String[0]);
	}
}
