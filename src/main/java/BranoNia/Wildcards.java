package BranoNia;

/** Matches text against a pattern where '*' stands for any run of characters and '?' for one. */
class Wildcards
{
	static boolean matches(String pattern, String text)
	{
		if (pattern == null || text == null)
			return false;
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (star >= 0) {
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
