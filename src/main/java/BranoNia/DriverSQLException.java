package BranoNia;

import java.sql.SQLException;

/** An error of the driver itself, such as a connection that cannot open. */
public class DriverSQLException extends SQLException
{
	public DriverSQLException(String text)
	{
		super(text);
	}
}
