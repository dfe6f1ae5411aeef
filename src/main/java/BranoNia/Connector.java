package BranoNia;

/** A registered connection of the daemon. */
class Connector
{
	InternalConnection connection;

	Connector(InternalConnection connection)
	{
		this.connection = connection;
	}

	/** A closed connection has expired. */
	boolean isExpired()
	{
		return connection.isClosed();
	}
}
