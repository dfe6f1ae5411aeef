package BranoNia;

/** Reading of boolean and numeric option values. */
class Booleans
{
	/** True for "true", "yes", "on" or "1" in any case. */
	static boolean parse(String s)
	{
		if (s == null)
			return false;
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1");
	}

	/** A number, or 1 for a true value and 0 for anything else. */
	static long toLong(String s)
	{
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return parse(s) ? 1 : 0;
		}
	}
}
