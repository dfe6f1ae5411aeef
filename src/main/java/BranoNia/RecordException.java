package BranoNia;

/** A record that cannot be read. */
class RecordException extends Exception
{
	RecordException(String text)
	{
		super(text);
	}
}
