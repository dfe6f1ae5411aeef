package BranoNia;

import java.util.Vector;

/** String helpers shared by the engine. */
public class Strings
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** Case-insensitive equality; null equals only null. */
	public static boolean isEqual(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The number in s, or 0 when s is empty or not a number. */
	public static int toInt(String s)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A value as text: dates in ISO 8601, everything else through toString. */
	public static String toText(Object value)
	{
		if (value instanceof java.util.Date)
			return new DateTime(((java.util.Date) value).getTime()).toString();
		return String.valueOf(value);
	}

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
