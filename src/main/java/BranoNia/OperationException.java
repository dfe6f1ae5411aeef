package BranoNia;

/** An error of an operation or script, with the code of what raised it. */
public class OperationException extends Exception
{
	private String code;

	public OperationException(String code, String text)
	{
		super(text);
		this.code = code;
	}

	public OperationException(String code, String text, Throwable cause)
	{
		super(text, cause);
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
