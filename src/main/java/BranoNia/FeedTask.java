package BranoNia;

/** One feed of a union, with its credentials; location holds its channel values once read. */
class FeedTask extends Task
{
	String url;
	String user;
	String password;
	String auth;
	Object location;

	public String getDescription()
	{
		return url;
	}

	/** Reads the feed through the operation's own context. */
	void fetch() throws OperationException
	{
		location = read(request, url, user, password, auth, null).channel;
	}

	void finish() throws OperationException
	{
		location = read(result, url, user, password, auth, null).channel;
	}
}
