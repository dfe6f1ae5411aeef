package BranoNia;

/** The proxy or firewall that feeds are fetched through. */
class ConnectionHandle
{
	String server;
	String user;
	String password;
	String port;
	/** http, tunnel, socks4 or socks5. */
	String type;
	String auto;
	String authScheme;
	String ssl;
}
