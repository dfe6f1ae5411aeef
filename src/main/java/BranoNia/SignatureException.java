/*
 * A checked exception that carries only a message text, with no cause.
 */
package BranoNia;

public class SignatureException extends Exception
{
	public SignatureException(String text)
	{
		super(text);
	}
}
