package BranoNia;

import java.util.Locale;

/** The language of the driver's messages and of the dates it writes. */
public class Messages
{
	static Locale locale = Locale.ENGLISH;

	public static void setLanguage(String language)
	{
		locale = new Locale(language);
	}
}
