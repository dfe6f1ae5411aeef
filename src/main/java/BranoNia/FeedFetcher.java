/*
 * Fetches one feed and turns it into FeedItems: the caller calls run, then reads getResult and
 * getResultCount, channel and error. download reads a file or an http(s) URL, using the context's
 * firewall and the request's credentials, headers and timeout, and FeedParser splits the text into
 * items. With cacheFile set, the new document replaces the cached one, and under PUSH_NEW the
 * items already in the old copy are dropped first. Fetch, parse and cache failures go to fail
 * rather than out of run.
 */
package BranoNia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches a feed over http(s) or from a file and reads its items. With a cache file the document
 * is kept there, and PUSH_NEW gives only the items the cached copy lacked. A failure does not
 * throw: it is kept in error and in the rsb:ecode and rsb:emessage of result 0.
 */
class FeedFetcher
{
	/**
	 * DEFAULT_MODE and PUSH_ALL share the value 0, so a new fetcher reads normally and pushes
	 * every item.
	 */
	static final int DEFAULT_MODE = 0;
	static final int PUSH_ALL = 0;
	static final int PUSH_NEW = 1;

	/** How the feed is read; DEFAULT_MODE reads it over the network or from a file. */
	int mode = DEFAULT_MODE;
	int pushMode = PUSH_ALL;
	String cacheFile;
	/** Whether an item without a guid is known by its link when new items are asked for. */
	boolean useLink = false;
	/** The channel values of the feed. */
	FeedItem channel = new FeedItem();
	OperationException error;
	private String basePath;
	private String url;
	private Vector results = new Vector();

	FeedFetcher(String basePath, String url)
	{
		this.basePath = basePath;
		this.url = url;
	}

	/**
	 * After a failure the results are one error item, so a caller checks error, or rsb:ecode on
	 * result 0, before using them.
	 */
	void run(ExecutionContext context)
	{
		try {
			String document = download(context, context.requestFor(url));
			Vector items = new FeedParser(null, document).items(channel, url);
			if (cacheFile != null) {
				File cache = new File(cacheFile);
				if (pushMode == PUSH_NEW && cache.exists()) {
					String cached = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
					// The cached copy is parsed with a throwaway channel item so its channel
					// values do not overwrite the live channel.
					items = newItems(items, new FeedParser(null, cached).items(new FeedItem(), cacheFile));
				}
				// The cache is rewritten only after the comparison, so the next PUSH_NEW run
				// compares against this document; a failed write discards the items.
				Files.write(cache.toPath(), document.getBytes(StandardCharsets.UTF_8));
			}
			results = items;
		} catch (OperationException e) {
			fail(e);
		} catch (FormatException e) {
			fail(new OperationException("feed:get", "The feed at " + url + " is not well-formed: " + e.getMessage(), e));
		} catch (IOException e) {
			fail(new OperationException("feed:get", "Cannot write the cache file " + cacheFile + ": " + e.getMessage(), e));
		}
	}

	private void fail(OperationException e)
	{
		error = e;
		FeedItem item = new FeedItem();
		item.setValue("rsb:ecode", e.getCode());
		item.setValue("rsb:emessage", e.getMessage());
		// The results shrink to this single item, so getResultCount is 1 after a failure.
		results = new Vector();
		results.add(item);
	}

	private static String guid(FeedItem item)
	{
		return item.getValue("rss:guid") != null ? item.getValue("rss:guid") : item.getValue("atom:id");
	}

	private static String link(FeedItem item)
	{
		return item.getValue("rss:link") != null ? item.getValue("rss:link") : item.getValue("atom:link@href");
	}

	/** The items whose guid, or link when they have none and useLink is set, the cached items lack. */
	private Vector newItems(Vector items, Vector cached)
	{
		// Guids and, with useLink, links share one table, so a new item's key matches either kind
		// of cached key.
		Hashtable known = new Hashtable();
		for (int i = 0; i < cached.size(); i++) {
			FeedItem item = (FeedItem) cached.get(i);
			if (guid(item) != null)
				known.put(guid(item), item);
			if (useLink && link(item) != null)
				known.put(link(item), item);
		}
		Vector fresh = new Vector();
		for (int i = 0; i < items.size(); i++) {
			FeedItem item = (FeedItem) items.get(i);
			// An item without a guid, when useLink is off or it has no link, has no key and is
			// always treated as new.
			String key = guid(item) != null ? guid(item) : useLink ? link(item) : null;
			if (key == null || !known.containsKey(key))
				fresh.add(item);
		}
		return fresh;
	}

	/** The item at index; an empty item past the last. */
	FeedItem getResult(int index)
	{
		// An index past the end yields an empty item, so callers can read it without a bounds
		// check.
		return index < results.size() ? (FeedItem) results.get(index) : new FeedItem();
	}

	int getResultCount()
	{
		return results.size();
	}

	private String download(ExecutionContext context, FeedRequest request) throws OperationException
	{
		try {
			String lower = url.toLowerCase();
			// Anything not http or https is read as UTF-8 from a file: a file: URL through its
			// URI, else a path, with a relative path resolved against basePath when one is set.
			if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
				File file = lower.startsWith("file:") ? new File(new URL(url).toURI()) : new File(url);
				if (!file.isAbsolute() && !Strings.isEmpty(basePath))
					file = new File(basePath, url);
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(proxy(context.firewall));
			http.setAuthenticator(authenticator(request, context.firewall));
			// The timeout is in seconds; 0 or less keeps the platform defaults.
			if (request.timeout > 0) {
				http.setConnectTimeout(request.timeout * 1000);
				http.setReadTimeout(request.timeout * 1000);
			}
			// Basic credentials go out up front only when authScheme is 0; other schemes rely on
			// the authenticator answering a challenge.
			if (!Strings.isEmpty(request.user) && request.authScheme == 0)
				http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(request.user + ":" + (request.password == null ? "" : request.password)).getBytes(StandardCharsets.UTF_8)));
			// Set after Basic, a bearer token replaces that Authorization header.
			if (!Strings.isEmpty(request.authToken))
				http.setRequestProperty("Authorization", "Bearer " + request.authToken);
			if (!Strings.isEmpty(request.otherHeaders)) {
				// otherHeaders holds one "Name: value" pair a line; lines without a colon after
				// the first character are skipped.
				for (String line : request.otherHeaders.split("\r?\n")) {
					int colon = line.indexOf(':');
					if (colon > 0)
						http.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			int status = http.getResponseCode();
			// Every status but 200 fails, other 2xx codes included.
			if (status != HttpURLConnection.HTTP_OK)
				throw new OperationException("feed:get", "Cannot fetch the feed " + url + ": HTTP " + status + " " + http.getResponseMessage());
			try (InputStream in = http.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8);
			}
		} catch (SocketTimeoutException e) {
			throw new OperationException("feed:get", ErrorMessages.getMessage(ErrorMessages.ERR_TIMEOUT) + " " + url, e);
		} catch (OperationException e) {
			throw e;
		} catch (Exception e) {
			throw new OperationException("feed:get", "Cannot fetch the feed " + url + ": " + Errors.describe(e), e);
		}
	}

	private static Proxy proxy(ConnectionHandle firewall)
	{
		if (Strings.isEmpty(firewall.server))
			return Proxy.NO_PROXY;
		// A port that reads as 0 becomes 1080 for SOCKS and 80 otherwise; http and tunnel both use
		// an HTTP proxy.
		int port = Strings.toInt(firewall.port);
		String type = firewall.type == null ? "http" : firewall.type.toLowerCase();
		boolean socks = type.startsWith("socks");
		if (port == 0)
			port = socks ? 1080 : 80;
		return new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(firewall.server, port));
	}

	/** Answers the server with the feed's user and a proxy with the firewall's. */
	private static Authenticator authenticator(final FeedRequest request, final ConnectionHandle firewall)
	{
		return new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				// A proxy challenge gets the firewall's user and a server challenge the feed's;
				// with no user, null is returned.
				boolean proxy = getRequestorType() == RequestorType.PROXY;
				String user = proxy ? firewall.user : request.user;
				String password = proxy ? firewall.password : request.password;
				if (Strings.isEmpty(user))
					return null;
				return new PasswordAuthentication(user, (password == null ? "" : password).toCharArray());
			}
		};
	}
}
