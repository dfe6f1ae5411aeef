package BranoNia;

/** A formatter of script values, such as yuirte. */
public interface Formatter
{
	String describeTag();

	/** Formats the values with the formatter's arguments. */
	String renderEditor(String[] vals, String[] props) throws OperationException;
}
