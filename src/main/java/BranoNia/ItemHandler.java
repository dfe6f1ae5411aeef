package BranoNia;

/** Receives the items of a feed as an operation reads them. */
public interface ItemHandler
{
	/** Called once for each item; operations that collect items themselves keep this default. */
	default void onEntry(FeedItem item) throws OperationException
	{
	}
}
