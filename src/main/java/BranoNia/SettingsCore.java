package BranoNia;

/** Settings of a script run. */
class SettingsCore
{
	/** The name its log lines carry. */
	String logName = "rsb";
}
