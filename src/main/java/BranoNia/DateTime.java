/*
 * Holds an instant in epoch milliseconds and formats it as UTC ISO 8601 text.
 */
package BranoNia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** An instant, as DateParser reads it. */
class DateTime
{
	private long millis;

	DateTime(long millis)
	{
		this.millis = millis;
	}

	Date toDate()
	{
		return new Date(millis);
	}

	/** ISO 8601 in UTC. */
	@Override
	public String toString()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Messages.locale);
		// Without this the default zone would be used, though the pattern prints a literal Z.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(toDate());
	}
}
