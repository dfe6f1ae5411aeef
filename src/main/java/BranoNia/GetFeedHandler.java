/*
 * Reads the settings of the "_connection" item from the language service and turns them into a
 * FeedRequest plus firewall or proxy settings on the execution context. It then fetches the URL
 * with itself as the item handler. onEntry writes one output item per entry through the context
 * saved by fetchFeed, so fetchFeed must run first. A counter kept across calls limits the title
 * adjustment to the first entry.
 */
package BranoNia;

public class GetFeedHandler implements Describable, ItemHandler
{
	/**
	 * Counts entries passed to onEntry. It is never reset, so only the first entry in this
	 * handler's lifetime gets the title adjustment.
	 */
	private int m_count = 0;
	private OperationContext m_context;

	public String getDescription()
	{
		return "";
	}

	public void fetchFeed(OperationContext connected) throws OperationException
	{
		// Every setting below is read from this item by name, and an empty value counts as unset.
		FeedItem connection = ((LanguageService) connected.getService("language.service")).getItem("_connection");
		// The same context object must also be a RequestWrapper, or the cast throws
		// ClassCastException.
		RequestWrapper wrapper = (RequestWrapper) connected;
		ExecutionContext context = wrapper.getContext();
		FeedRequest conAttr = new FeedRequest();

		// The URL is the only required setting, and it is checked before the context is touched.
		if (Strings.isEmpty(connection.getValue("url")))
			throw new OperationException("GetFeed", "A Url must be specified");
		conAttr.url = connection.getValue("url");
		if (!Strings.isEmpty(connection.getValue("authscheme")))
		{
			String authScheme = connection.getValue("authscheme");
			// Scheme names match case-insensitively: "Digest" gives 1 and "NTLM" gives 4. An
			// unknown name such as "oauth" throws, and an unset scheme leaves the FeedRequest
			// default in place.
			if (authScheme.toLowerCase().equals("basic"))
				conAttr.authScheme = 0;
			else if (authScheme.toLowerCase().equals("digest"))
				conAttr.authScheme = 1;
			else if (authScheme.toLowerCase().equals("ntlm"))
				conAttr.authScheme = 4;
			else throw new OperationException("proxy:auth", "Only 'basic', 'ntlm', and 'digest' authentication schemes are supported in this version.");
		}

		if (!Strings.isEmpty(connection.getValue("timeout")))
			conAttr.timeout = Strings.toInt(connection.getValue("timeout"));
		if (!Strings.isEmpty(connection.getValue("otherheaders")))
			conAttr.otherHeaders = connection.getValue("otherheaders");
		if (!Strings.isEmpty(connection.getValue("user")))
			conAttr.user = connection.getValue("user");
		if (!Strings.isEmpty(connection.getValue("password")))
			conAttr.password = connection.getValue("password");
		if (!Strings.isEmpty(connection.getValue("authtoken")))
			conAttr.authToken = connection.getValue("authtoken");
		// The request is stored before the firewall checks, so it stays on the context even if one
		// of those checks throws.
		context.setRequest(conAttr);

		if (!Strings.isEmpty(connection.getValue("firewalltype")) && !(connection.getValue("firewalltype").toLowerCase()).equals("none"))
		{
			// With a real firewall type, every proxy setting must be empty; setting any one of
			// them throws instead.
			if (Strings.isEmpty(connection.getValue("proxyauthscheme")) && Strings.isEmpty(connection.getValue("proxypassword"))
				&& Strings.isEmpty(connection.getValue("proxyport")) && Strings.isEmpty(connection.getValue("proxyserver"))
				&& Strings.isEmpty(connection.getValue("proxyssltype")) && Strings.isEmpty(connection.getValue("proxyuser")))
			{
				context.firewall.type = connection.getValue("firewalltype");
				if (!Strings.isEmpty(connection.getValue("firewallserver")))
					context.firewall.server = connection.getValue("firewallserver");
				if (!Strings.isEmpty(connection.getValue("firewalluser")))
					context.firewall.user = connection.getValue("firewalluser");
				if (!Strings.isEmpty(connection.getValue("firewallpassword")))
					context.firewall.password = connection.getValue("firewallpassword");
				if (!Strings.isEmpty(connection.getValue("firewallport")))
					context.firewall.port = connection.getValue("firewallport");
			}
			else throw new OperationException("GetFeed", "Values found for proxy settings although firewall type is set.  Setting both firewall and proxy is not currently supported.");
		}
		else
		{
			// In this branch the firewall type is empty or "none", and any firewall-specific value
			// throws. The type defaults to "http" and the proxy values are copied over. A type of
			// "None" is not empty, so it then overwrites "http" with "None".
			if (!Strings.isEmpty(connection.getValue("firewallpassword")) || !Strings.isEmpty(connection.getValue("firewalluser"))
				|| !Strings.isEmpty(connection.getValue("firewallserver")) || !Strings.isEmpty(connection.getValue("firewallport")))
				throw new OperationException("GetFeed", "Values found for firewall found. Setting both firewall and proxy is not currently supported.");
			context.firewall.type = "http";
			if (!Strings.isEmpty(connection.getValue("proxyserver")))
				context.firewall.server = connection.getValue("proxyserver");
			if (!Strings.isEmpty(connection.getValue("proxyuser")))
				context.firewall.user = connection.getValue("proxyuser");
			if (!Strings.isEmpty(connection.getValue("proxypassword")))
				context.firewall.password = connection.getValue("proxypassword");
			if (!Strings.isEmpty(connection.getValue("proxyport")))
				context.firewall.port = connection.getValue("proxyport");
			if (!Strings.isEmpty(connection.getValue("firewalltype")))
				context.firewall.type = connection.getValue("firewalltype");
			if (!Strings.isEmpty(connection.getValue("proxyauthscheme")))
				context.firewall.authScheme = connection.getValue("proxyauthscheme");
			if (!Strings.isEmpty(connection.getValue("proxyssltype")))
				context.firewall.ssl = connection.getValue("proxyssltype");

		}
		// onEntry reads m_context, so it is assigned before this handler is handed to fetch.
		m_context = connected;
		wrapper.fetch(connection.getValue("url"), connected.getOutput(), this);
	}

	public void onEntry(FeedItem feedItem) throws OperationException
	{
		// for the first entry only, keep the second rss:title when there are several
		if (m_count == 0)
		{

			FeedItem output = m_context.getOutput();
			if (output.countValues("rss:title") > 1)
				output.setValue("rss:title", output.getValue("rss:title", 1));
		}

		// Every entry is written, after any title change. m_count rises only once writeItem
		// returns, so if writeItem throws, the next entry still counts as the first.
		m_context.writeItem();
		m_count++;
	}
}
