/*
 * Stand-in for the host utility library's date helper (uber.*).
 */
package uber.prime.utils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendar creation and XML date-time text.
 */
public final class DateUtil {

    /** The epoch, 1970-01-01T00:00:00Z. */
    public static final Calendar ZERO_CALENDAR = newInstance(0L);

    private DateUtil() {
    }

    public static Calendar newInstance() {
        return newInstance(System.currentTimeMillis());
    }

    public static Calendar newInstance(final long millis) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static Calendar newInstance(final Calendar calendar) {
        return newInstance(calendar.getTimeInMillis());
    }

    public static String formatXML(final Calendar calendar) {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(calendar.getTimeInMillis()), ZoneOffset.UTC).toString();
    }

    public static Calendar parseXML(final String text) {
        return newInstance(OffsetDateTime.parse(text).toInstant().toEpochMilli());
    }
}
