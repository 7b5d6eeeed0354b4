/*
 * Supplies the current instant as a java.sql.Date built from the calendar's millisecond time.
 */
package core.io.helper;

import java.sql.Date;
import java.util.Calendar;

public class DateHelper {
    public static java.sql.Date now() {
        return new java.sql.Date(Calendar.getInstance().getTime().getTime());
    }
}
