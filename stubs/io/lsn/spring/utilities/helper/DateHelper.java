/*
 * Stand-in for the maker's spring-utilities library, which is not fetched: only what
 * io.lsn.aspose.cells.helper calls.
 */
package io.lsn.spring.utilities.helper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Converts through the system default zone, the zone AsposeCellsService reads dates back with.
 */
public class DateHelper {

    public static Date asDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date asDate(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
