/*
 * Turns feed date text into a DateTime by trying four readers in turn and keeping the first that
 * succeeds: RFC 1123, offset ISO 8601, local date-time, then plain date. If none succeeds, an
 * OperationException names the text.
 */
package BranoNia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** Reads the dates of feeds: RFC 822 (RSS) and ISO 8601 (Atom), and JDBC timestamps. */
class DateParser
{
	static DateTime parse(String text) throws OperationException
	{
		String s = text.trim();
		try {
			return new DateTime(ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli());
		} catch (Exception e) {
		}
		try {
			return new DateTime(OffsetDateTime.parse(s).toInstant().toEpochMilli());
		} catch (Exception e) {
		}
		try {
			// Swapping the space for T lets JDBC timestamps parse; values without a zone are taken
			// as UTC.
			return new DateTime(LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli());
		} catch (Exception e) {
		}
		try {
			return new DateTime(LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
		} catch (Exception e) {
		}
		throw new OperationException("date", "Cannot read the date '" + text + "'.");
	}
}
