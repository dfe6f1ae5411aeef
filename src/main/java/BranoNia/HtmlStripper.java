package BranoNia;

/** Removes XML and HTML markup from text, decoding the common entities. */
class HtmlStripper
{
	String strip(String text)
	{
		if (text == null)
			return null;
		return text.replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)<[^>]*>", "")
			.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
			.replace("&nbsp;", " ").replace("&amp;", "&");
	}
}
