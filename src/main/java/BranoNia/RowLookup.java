package BranoNia;

import java.util.Hashtable;
import java.util.List;

/** Connection strings and parameter values by name. */
public class RowLookup
{
	/**
	 * Parses "a=b;c='x;y'" into its pairs: a value in single or double quotes may hold ';', and a
	 * quote is doubled to write it inside them.
	 */
	public static Hashtable parseConnectionString(String text) throws Exception
	{
		Hashtable pairs = new Hashtable();
		int i = 0;
		while (i < text.length()) {
			int eq = text.indexOf('=', i);
			int semi = text.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				if ((semi < 0 ? text.substring(i) : text.substring(i, semi)).trim().length() > 0)
					throw new Exception("Missing '=' in the connection string near '" + text.substring(i) + "'.");
				i = semi < 0 ? text.length() : semi + 1;
				continue;
			}
			String key = text.substring(i, eq).trim();
			int v = eq + 1;
			while (v < text.length() && text.charAt(v) == ' ')
				v++;
			StringBuffer value = new StringBuffer();
			if (v < text.length() && (text.charAt(v) == '\'' || text.charAt(v) == '"')) {
				char quote = text.charAt(v++);
				while (true) {
					if (v >= text.length())
						throw new Exception("An unclosed quote in the value of " + key + ".");
					char c = text.charAt(v++);
					if (c == quote && v < text.length() && text.charAt(v) == quote) {
						value.append(c);
						v++;
					} else if (c == quote) {
						break;
					} else {
						value.append(c);
					}
				}
				int end = text.indexOf(';', v);
				i = end < 0 ? text.length() : end + 1;
			} else {
				int end = text.indexOf(';', v);
				value.append(end < 0 ? text.substring(v) : text.substring(v, end));
				i = end < 0 ? text.length() : end + 1;
			}
			pairs.put(key, value.toString());
		}
		return pairs;
	}

	/** The value of that name, ignoring case, or null. */
	static TypedValue find(List<TypedValue> rows, String name)
	{
		for (TypedValue row : rows)
			if (row != null && name.equalsIgnoreCase(row.getName()))
				return row;
		return null;
	}
}
