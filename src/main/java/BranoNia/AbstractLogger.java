package BranoNia;

import java.util.Vector;

/** A named item of a script whose attributes are log levels, such as _log.info. */
abstract class AbstractLogger implements ValueReader
{
	/** The item name it answers to. */
	protected String suffix;

	public abstract ValueReader asLogger(String id, boolean lazy);

	public abstract String getLevelText(String level, boolean lazy);

	public abstract void setLevelText(String level, String text);

	public abstract Vector getLevelNames(String id, boolean lazy);

	public String getValue(String name, boolean lazy)
	{
		return getLevelText(name, lazy);
	}

	public void openLocation(Object location, boolean lazy) throws OperationException
	{
		throw new OperationException(suffix, "A log has no locations to open.");
	}
}
