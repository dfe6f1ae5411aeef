package BranoNia;

/** What an operation sees: its inputs, with the defaults of its rsb:info, and its output items. */
public interface OperationContext
{
	/** The first value of an input, or null. */
	String getParam(String name);

	String getParam(String name, int index);

	int countParams(String name);

	/** The output item being filled. */
	FeedItem getOutput();

	/** Emits the output item and starts a new one. */
	void writeItem();

	FeedItem createItem();

	/** A path relative to the base folder (the Location property) made absolute; null stays null. */
	String resolvePath(String path);

	/** A service of the engine by name: "language.service" gives the LanguageService. */
	Object getService(String name);
}
