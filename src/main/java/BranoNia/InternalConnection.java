package BranoNia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * A connection's properties (names case-insensitive), state and log. Log lines go to the Logfile
 * when their level is at most the Verbosity.
 */
public class InternalConnection implements LogTarget
{
	public String connectionUrl;
	/** Cleared once a statement factory has checked the runtime key. */
	public boolean licenseCheckPending = true;
	/** Lower-case name to value. */
	Hashtable properties = new Hashtable();
	private String name;
	private boolean open = false;

	public InternalConnection(String name)
	{
		this.name = name;
	}

	public void setProperty(String name, String value)
	{
		properties.put(name.toLowerCase(), value == null ? "" : value);
	}

	/** The value, or null when the property was never set. */
	public String getProperty(String name)
	{
		return (String) properties.get(name.toLowerCase());
	}

	/** Checks the settings and opens the log; the reason of a failure is in the exception. */
	public void open() throws Exception
	{
		if (open)
			throw ErrorMessages.newException(ErrorMessages.ERR_CONNECTION_OPEN);
		checkNumber("Timeout");
		checkNumber("Verbosity");
		String logfile = getProperty("Logfile");
		if (!Strings.isEmpty(logfile))
			new FileWriter(logfile, true).close();
		open = true;
	}

	private void checkNumber(String property) throws Exception
	{
		String value = getProperty(property);
		if (!Strings.isEmpty(value) && !value.trim().matches("[0-9]+"))
			throw new Exception("The " + property + " property must be a number: " + value);
	}

	public void close()
	{
		open = false;
	}

	public boolean isClosed()
	{
		return !open;
	}

	public void log(String text, int level)
	{
		String logfile = getProperty("Logfile");
		if (Strings.isEmpty(logfile) || level > Strings.toInt(getProperty("Verbosity")))
			return;
		synchronized (this) {
			try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
				out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + name + "] " + text);
			} catch (IOException e) {
				// a log that cannot be written does not stop the work it records
			}
		}
	}

	/** Script log values: errors at level 1, warnings at 2, the rest at 3. */
	public void write(String logName, String level, String text)
	{
		int n = level.equals("error") ? 1 : level.equals("warning") ? 2 : 3;
		log("[" + logName + "] " + level + ": " + text, n);
	}
}
