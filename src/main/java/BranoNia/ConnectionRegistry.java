package BranoNia;

import java.util.Hashtable;

/** The daemon's connections by name; refresh re-opens one. */
class ConnectionRegistry
{
	private Hashtable connectors = new Hashtable();

	void register(String name, Connector connector)
	{
		connectors.put(name, connector);
	}

	String[] getNames()
	{
		return (String[]) connectors.keySet().toArray(new String[0]);
	}

	Connector getConnection(String name)
	{
		return (Connector) connectors.get(name);
	}

	/** Re-opens the connection; a failure is logged and the next pass tries again. */
	void refresh(String name)
	{
		Connector connector = getConnection(name);
		try {
			connector.connection.open();
			connector.connection.log("Re-opened the connection " + name + ".", 2);
		} catch (Exception e) {
			connector.connection.log("Cannot re-open the connection " + name + ": " + e.getMessage(), 1);
		}
	}
}
