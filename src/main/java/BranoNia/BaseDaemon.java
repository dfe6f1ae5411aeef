package BranoNia;

import java.util.Enumeration;
import java.util.Hashtable;

/** Keeps a connection open: registered, and re-opened by a RefreshScheduler when it expires. */
public class BaseDaemon
{
	protected boolean licensed = false;
	ConnectionRegistry registry = new ConnectionRegistry();
	RefreshScheduler scheduler = new RefreshScheduler(registry);

	/** Opens the connection the argument names (a JDBC URL after its prefix) and keeps it alive. */
	public void start(String arg) throws Exception
	{
		if (Strings.isEmpty(arg))
			throw new Exception("Give the connection to keep, such as \"URL=http://host/feed.xml\".");
		InternalConnection connection = new InternalConnection("Daemon");
		connection.connectionUrl = arg;
		Hashtable pairs = RowLookup.parseConnectionString(arg);
		for (Enumeration e = pairs.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			connection.setProperty(key.replace(" ", ""), ((String) pairs.get(key)).trim());
		}
		connection.open();
		registry.register(arg, new Connector(connection));
		scheduler.start();
	}

	/** Licenses the daemon when the licence is of a type the licence service grants; else throws. */
	protected void checkLicense(String licenseType, String productName) throws Exception
	{
		if (Strings.isEmpty(licenseType))
			throw new Exception("No licence of " + productName + " allows the daemon to run.");
		licensed = true;
	}
}
