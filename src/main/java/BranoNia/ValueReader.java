package BranoNia;

/** A source of named values, such as a log's levels or the channel of an opened feed. */
interface ValueReader
{
	String getValue(String name, boolean lazy);

	/** Makes location the source of the values. */
	void openLocation(Object location, boolean lazy) throws OperationException;
}
