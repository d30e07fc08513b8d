// Stand-in for the HR platform's date utilities.
package kd.hr.hbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    /**
     * The start of the day of the given date.
     */
    public static Date truncateDate(Date date) {
        return toDate(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /**
     * A date written as yyyy-MM-dd.
     */
    public static Date parseDate(String date) {
        return toDate(LocalDate.parse(date));
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
