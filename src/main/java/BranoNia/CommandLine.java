package BranoNia;

/** The jar's command line: -nodeid, -version, -install, or a connection string for the daemon. */
public class CommandLine
{
	public static final String NODE_ID = "nodeid";
	public static final String VERSION = "version";
	public static final String INSTALL_LICENSE = "install";

	public static CommandLineOptions parse(String[] args) throws Exception
	{
		CommandLineOptions options = new CommandLineOptions();
		for (String arg : args) {
			if (arg.startsWith("-")) {
				String name = arg.replaceFirst("^-+", "").toLowerCase();
				if (!name.equals(NODE_ID) && !name.equals(VERSION) && !name.equals(INSTALL_LICENSE))
					throw new Exception("Unknown option " + arg + ". The options are -version, -nodeid and -install.");
				options.options.add(name);
			} else {
				options.argument = arg;
			}
		}
		return options;
	}

	/** Starts the daemon on the connection string and keeps it running until the process stops. */
	public static void run(BaseDaemon daemon, CommandLineOptions options, String title) throws Exception
	{
		System.out.println(title);
		daemon.start(options.argument);
		System.out.println("Running; stop the process to end.");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
