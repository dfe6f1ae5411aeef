package BranoNia;

import java.util.Vector;

/**
 * A feed an operation reads, possibly through FeedParams.runTask: then result is the context
 * opened for it, and an error is kept in error instead of thrown.
 */
abstract class Task implements Describable
{
	OperationContext request;
	OperationContext result;
	Exception error;
	/** The items read. */
	Vector items = new Vector();

	/** Reads the feed through result, once runTask has opened it. */
	abstract void finish() throws OperationException;

	/** Fetches url with the credentials, keeping its items; returns the fetcher for its channel. */
	protected FeedFetcher read(OperationContext context, String url, String user, String password, String auth, String headers)
		throws OperationException
	{
		ExecutionContext ec = ((RequestWrapper) context).getContext();
		FeedRequest fr = new FeedRequest();
		fr.url = url;
		fr.user = user;
		fr.password = password;
		fr.otherHeaders = headers;
		fr.authScheme = "digest".equalsIgnoreCase(auth) ? 1 : "ntlm".equalsIgnoreCase(auth) ? 4 : 0;
		ec.addFeed(fr);
		FeedFetcher fetcher = new FeedFetcher(context.getParam("_path"), url);
		fetcher.run(ec);
		if (fetcher.error != null)
			throw fetcher.error;
		items = new Vector();
		for (int i = 0; i < fetcher.getResultCount(); i++)
			items.add(fetcher.getResult(i));
		return fetcher;
	}
}
