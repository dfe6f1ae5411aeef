package BranoNia;

/** A value expression that cannot be evaluated. */
class EvalException extends OperationException
{
	EvalException(int code, String text)
	{
		super(String.valueOf(code), text);
	}
}
