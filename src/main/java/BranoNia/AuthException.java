package BranoNia;

/** An authentication or key error with its code. */
public class AuthException extends RuntimeException
{
	final int code;

	public AuthException(int code, String text)
	{
		super(text);
		this.code = code;
	}

	public AuthException(Throwable cause, int code, String text)
	{
		super(text, cause);
		this.code = code;
	}
}
