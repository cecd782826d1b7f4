package apex.jorje.services.datetimes;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.Temporal;

/**
 * The strict formats of Apex date, time and datetime literals. Each parser throws a DateTimeException
 * (DateTimeParseException) for text that does not fit or names no real day or time, e.g. 2023-02-30.
 */
public final class DateTimeFormats {
    /** 2024-01-31 */
    public static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    /** 13:45:00, 13:45:00.250, optionally with an offset: 13:45:00Z, 13:45:00.250+01:00 */
    public static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm:ss[.SSS][XXX]").withResolverStyle(ResolverStyle.STRICT);
    /** 2024-01-31T13:45:00Z, 2024-01-31T13:45:00.250-08:00 (the offset is required) */
    public static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss[.SSS]XXX").withResolverStyle(ResolverStyle.STRICT);

    private DateTimeFormats() {
    }

    public static Temporal fromDate(String text) {
        return LocalDate.parse(text, DATE);
    }

    /** An OffsetTime when the text has an offset, else a LocalTime. */
    public static Temporal fromTime(String text) {
        return (Temporal) TIME.parseBest(text, OffsetTime::from, LocalTime::from);
    }

    public static Temporal fromDateTime(String text) {
        return OffsetDateTime.parse(text, DATE_TIME);
    }
}
