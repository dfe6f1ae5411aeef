package BranoNia;

import java.util.Vector;

/** The options of the jar's command line, and its one other argument. */
public class CommandLineOptions
{
	Vector options = new Vector();
	/** What follows no option: the daemon's connection string. */
	String argument;

	public boolean hasOption(String name)
	{
		return options.contains(name);
	}
}
