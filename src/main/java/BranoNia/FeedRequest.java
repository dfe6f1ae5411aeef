package BranoNia;

/** How to fetch one feed: its url and credentials. */
class FeedRequest
{
	String url;
	String user;
	String password;
	/** 0 basic, 1 digest, 4 ntlm. */
	int authScheme = 0;
	/** Sent as a bearer token. */
	String authToken;
	/** Further request headers, one "Name: value" a line. */
	String otherHeaders;
	/** Seconds; 0 waits without limit. */
	int timeout = 0;
}
