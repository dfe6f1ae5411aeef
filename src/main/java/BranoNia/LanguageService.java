package BranoNia;

import java.util.Hashtable;

/**
 * The named items of a script: _connection (the connection's properties) and _meta (the values
 * of the feed's channel, which openLocation replaces).
 */
class LanguageService implements ValueReader
{
	private Hashtable items = new Hashtable();

	FeedItem getItem(String name)
	{
		return (FeedItem) items.get(name.toLowerCase());
	}

	void setItem(String name, FeedItem item)
	{
		items.put(name.toLowerCase(), item);
	}

	/** A value of the opened channel. */
	public String getValue(String name, boolean lazy)
	{
		FeedItem meta = getItem("_meta");
		return meta == null ? null : meta.getValue(name);
	}

	/** Opens the channel values of a feed, as FeedTask.location holds them. */
	public void openLocation(Object location, boolean lazy)
	{
		setItem("_meta", (FeedItem) location);
	}
}
