package BranoNia;

/** The HTML elements that include style sheets and scripts. */
class HtmlIncludes
{
	/** One link (css) or script (javascript) element for each path of the comma-separated list. */
	static String render(String paths, String type)
	{
		StringBuffer out = new StringBuffer();
		for (String path : paths.split(",")) {
			path = path.trim().replace("&", "&amp;").replace("\"", "&quot;");
			if (path.length() == 0)
				continue;
			if (type.equals("css"))
				out.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(path).append("\"/>\r\n");
			else
				out.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>\r\n");
		}
		return out.toString();
	}
}
