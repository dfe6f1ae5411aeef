package BranoNia;

/** A malformed DER encoding, or markup that cannot be read. */
class FormatException extends Exception
{
	FormatException(String text)
	{
		super(text);
	}
}
