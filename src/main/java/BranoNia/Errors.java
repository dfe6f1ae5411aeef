package BranoNia;

/** Text of an error for messages. */
class Errors
{
	/** The message, or the class name when there is none. */
	static String describe(Exception e)
	{
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
