/*
 * Implements a feed-fetch operation. getDescriptor declares its inputs and outputs, and execute
 * reads those inputs from the context, applies proxy overrides, runs a FeedFetcher and returns the
 * fetched items. The first result fills the context's output item, and any further results are
 * pushed as extra items. Error attributes found on the first result become an OperationException.
 * The proxy state saved before the fetch is restored in the finally block, even when the fetch or
 * a check fails.
 */
package BranoNia;

public class RssGetFeedOperation implements ItemHandler
{	
	public String getDescriptor()
	{
		// feed is the only input marked required, and push accepts all or new, which execute
		// checks against cachefile.
		return "<rsb:info desc='Gets a feed.'>" +
			"<ns prefix='feed' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
			
			"<input name=user desc='The user requesting authentication.'/>" +
			"<input name=password desc='The password to use for authentication.'/>" +
			"<input name=auth desc='The authentication scheme to use.' values='BASIC,DIGEST,NTLM'/>" +
			"<input name=authtoken desc='The authentication token to use for authentication.'/>" +
			"<input name=http_headers desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>" +

			"<input name=proxy_user desc='The proxy user requesting authentication.'/>" +
			"<input name=proxy_password desc='The proxy password to use for authentication.'/>" +
			"<input name=proxy_server desc='The proxy server to use.'/>" +
			"<input name=proxy_port desc='The proxy port to use.'/>" +
			"<input name=proxy_auto desc='If the proxy settings should automatically be detected from the system.' values='TRUE,FALSE'/>" +
			"<input name=proxy_authscheme desc='The authscheme to be used to authenticate with the proxy.' values='BASIC,DIGEST,NTLM'/>" +
			"<input name=proxy_ssl desc='If SSL should be used while connecting to the proxy.' values='AUTO,ALWAYS,NEVER,TUNNEL'/>" +
			"<input name=proxy_type desc='The type of firewall or proxy.' values='HTTP,TUNNEL,SOCKS4,SOCKS5' defaul='HTTP'/>" +
			"<input name='nolocal' desc='Prevent access to local feeds, operations, and files.' def='false' values='true, false'/>" + 

			"<input name=feed desc='The url of the feed to fetch. This may also be the name of an operation.' required=true/>" +
			"<input name=cachefile desc='The cache to be used for this feed, if specified the feed is fetched and cached.'/>" +
			"<input name=uselink desc='If new items are requested and GUID is not available link will be used to determine if the item is available in the cached feed.' default='true'/>" +
			"<input name=push desc='The desired output, options being all and new. The options new is applicable only if a cachefile is also specified.' default='all' values='all,new'/>" +
			"<output name='*:*' desc='Attributes from the feeds specified.'/>" +
		"</rsb:info>";
	}
	
	public void execute(OperationContext context) throws OperationException
	{
        // The cast assumes the context is a RequestWrapper. If it is not, the exception is thrown
        // before the try block, so nothing needs restoring.
        ExecutionContext ctx = ((RequestWrapper)context).getContext();

        // Start debugging
        if (DebugSupport.isEnabled()) 
        	DebugSupport.dump(context, new String[]{"cachefile", });
		
        // target connection
        ConnectionHandle saveConnection = null; 
        try {
	    	String basePath = context.getParam("_path");
	    	int timeout = (int) Booleans.toLong(context.getParam("timeout"));
	    	String cacheName = context.getParam("cachefile");
			String feed = context.getParam("feed");
			String push = context.getParam("push");
			
			// connection info
			FeedParams.addFeeds(context);
			// overrideProxy returns the prior state for the finally block. If an earlier line in
			// the try throws, saveConnection is still null when restoreProxy runs.
			saveConnection = FeedParams.overrideProxy(context);
			
			// Check remote urls
			if ("true".equals(context.getParam("nolocal"))) FeedParams.checkRemoteUrls(new String[] {feed});

			// check the incoming arguments
			if (("new".equals(push)) && (cacheName == null)){
				// Asking for new items without a cache is rejected before any fetch starts.
				throw new OperationException("feed:get", "Please specify a cache-file. A feed has to be cached to get 'new' items.");
			}
				
			boolean useLink = Booleans.parse(context.getParam("uselink"));

			// create the fetcher, execute it and get its output
			FeedFetcher fetcher = new FeedFetcher(basePath, feed);
			fetcher.cacheFile = context.resolvePath(cacheName);
			fetcher.mode = FeedFetcher.DEFAULT_MODE;
			fetcher.useLink = useLink;
			// A push value other than all or new, including null, leaves pushMode at FeedFetcher's
			// own default.
			if ("all".equals(push)) {
				fetcher.pushMode = FeedFetcher.PUSH_ALL;
			}else if ("new".equals(push)){
				fetcher.pushMode = FeedFetcher.PUSH_NEW;
			}
			
			// execute
			fetcher.run(ctx);
			FeedItem record = context.getOutput();
		    record.remove("*");
		    FeedItem outRecord = fetcher.getResult(0);
	        record.copyFrom(outRecord);
		    // The loop starts at 1 because result 0 already filled the output item. For example,
		    // three results give the output item plus two pushed items.
		    for (int i = 1; i < fetcher.getResultCount(); i++)
		    {
	        	FeedItem newRecord = context.createItem();
        		newRecord.copyFrom(fetcher.getResult(i));
	        	ctx.push(newRecord);
		    }
		    
			// Retrieve error return in stream
			String errCode = outRecord.getValue("rsb:ecode");
			String errInfo = outRecord.getValue("rsb:emessage");
			if (errCode != null || errInfo != null){
				if (errCode == null) errCode = "feed:get";
				if (errInfo == null) errInfo = "Error in retrieving feed " + feed;
				throw new OperationException(errCode, errInfo);
			}
		    
        }finally {
        	// restore connection state
        	FeedParams.restoreProxy(context, saveConnection);
        }
	}
	
}
