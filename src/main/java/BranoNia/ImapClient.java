package BranoNia;

/** Number reading of IMAP responses. */
class ImapClient
{
	/** The number in text, or 0 when it is not one. */
	static int parseIntSafe(String text)
	{
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
