package BranoNia;

/** Where the script's log values go. */
interface LogTarget
{
	void write(String logName, String level, String text);
}
