package BranoNia;

/** A SQL scalar function of the select list, by its name. */
public abstract class ScalarFunction
{
	public abstract String evaluate(String params[]) throws OperationException;

	/** The function of that name, or null. */
	static ScalarFunction find(String name)
	{
		if (name.equalsIgnoreCase("CEILING"))
			return new CeilingFunction();
		return null;
	}
}
