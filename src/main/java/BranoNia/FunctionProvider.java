package BranoNia;

/** A named item of a script whose values a function gives, such as _where. */
interface FunctionProvider
{
	String getFunctionName();

	String[] getColumnNames();

	String lookup(String col, String arg);

	String resolve(String col) throws OperationException;
}
