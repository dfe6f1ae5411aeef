package BranoNia;

/**
 * An operation exception created from a message or a source exception.
 */
public class FeedException extends OperationException {

	/**
	 * Creates a new instance.
	 *
	 * @param text the text of the exception
	 */
	public FeedException(String text) {
		super("", text);
	}

	/**
	 * Creates a new instance.
	 *
	 * @param ex the source exception
	 */
	public FeedException(Exception ex) {
		// ex must not be null; its message, possibly null, becomes the exception text.
		super("", ex.getMessage(), ex);
	}
}
