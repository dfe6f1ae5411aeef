package BranoNia;

/** A feed of a join, with the credentials of the inputs named with its prefix (master: or detail:). */
class FeedLoader extends Task
{
	private String feed;
	private String prefix;

	FeedLoader(OperationContext context, String feed, String prefix)
	{
		this.request = context;
		this.feed = feed;
		this.prefix = prefix;
	}

	public String getDescription()
	{
		return feed;
	}

	void load() throws OperationException
	{
		readWith(request);
	}

	void finish() throws OperationException
	{
		readWith(result);
	}

	private void readWith(OperationContext context) throws OperationException
	{
		read(context, feed, request.getParam(prefix + "user"), request.getParam(prefix + "password"),
			request.getParam(prefix + "auth"), request.getParam(prefix + "http_headers"));
	}
}
