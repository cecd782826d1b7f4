/*
 * Checks that DateTimeFormats turns Apex date, time and datetime literals into java.time values
 * and rejects invalid ones with DateTimeException.
 */
package apex.jorje.services.datetimes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class DateTimeFormatsTest {
    @Test
    void acceptsGoodLiterals() {
        // 2024 is a leap year, so February 29 is accepted.
        assertEquals(LocalDate.of(2024, 2, 29), DateTimeFormats.fromDate("2024-02-29"));
        assertEquals(LocalTime.of(13, 45, 30), DateTimeFormats.fromTime("13:45:30"));
        assertEquals(OffsetDateTime.of(2024, 1, 31, 13, 45, 0, 0, ZoneOffset.ofHours(-8)),
                DateTimeFormats.fromDateTime("2024-01-31T13:45:00-08:00"));
    }

    @Test
    void rejectsBadLiterals() {
        // 2023 is not a leap year, so the same day must fail.
        assertThrows(DateTimeException.class, () -> DateTimeFormats.fromDate("2023-02-29"));
        // Hours run from 0 to 23, so 24:00:00 must fail.
        assertThrows(DateTimeException.class, () -> DateTimeFormats.fromTime("24:00:00"));
        // A datetime lacking its offset, such as the -08:00 above, must fail.
        assertThrows(DateTimeException.class, () -> DateTimeFormats.fromDateTime("2024-01-31T13:45:00"));
    }
}
