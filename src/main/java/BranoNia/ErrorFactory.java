package BranoNia;

import java.text.MessageFormat;

/** Builds the operation errors of functions and operations. */
class ErrorFactory
{
	static OperationException create(String code, String text)
	{
		return new OperationException(code, text);
	}

	/** The text is a MessageFormat pattern filled with args. */
	static OperationException create(String code, String pattern, Object[] args)
	{
		return new OperationException(code, MessageFormat.format(pattern, args));
	}
}
