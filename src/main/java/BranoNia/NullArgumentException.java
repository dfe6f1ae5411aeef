package BranoNia;

/** A required argument was null; it is a SignatureException so that signing methods may throw it. */
public class NullArgumentException extends SignatureException
{
	public NullArgumentException(String argument)
	{
		super("Value cannot be null: " + argument);
	}
}
