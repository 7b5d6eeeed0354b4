/*
 * Compares loosely typed values and turns strings into typed values. isSameValue matches Long,
 * Integer and numeric strings by long value; transformObjectType tries, in order, a timestamp with
 * offset, a timestamp without offset, a date and a time, all in UTC, then a long, and otherwise
 * returns the input. Each parse helper accepts a string only if formatting the parsed value
 * reproduces it exactly.
 */
package core.io.helper;

import com.google.common.primitives.Longs;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

public class ObjectHelper {
    /**
     * In UTC, Z prints the offset as +0000, so only strings ending in +0000 pass the round-trip
     * check; one with another offset, e.g. +0700, parses to an instant but formats back with +0000
     * and a shifted hour, and is rejected.
     */
    private static final FastDateFormat dateTimeWithTimeZoneFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ", TimeZone.getTimeZone("UTC"));
    private static final FastDateFormat dateTimeWithoutTimeZoneFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("UTC"));
    private static final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
    private static final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss.SSS", TimeZone.getTimeZone("UTC"));

    /**
     * Neither argument may be null. Mixed Long, Integer and numeric String compare by long value.
     */
    public static boolean isSameValue(Object object1, Object object2) {
        // Same class means plain equals, so Long 5 matches Long 5, while Long 5 against Double 5.0
        // falls through every branch to false.
        if (object1.getClass().equals(object2.getClass())) { // if type equals
            return object1.equals(object2);
        } else {
            if (object1 instanceof Long) {
                if (object2 instanceof Integer) {
                    return ((Long)object1).longValue() == ((Integer) object2).longValue();
                } else if (object2 instanceof String) {
                    // Longs.tryParse returns null for text such as "5a" or "5.0", which makes the
                    // result false rather than throwing.
                    Long object2Long = Longs.tryParse((String) object2);
                    if (object2Long != null) {
                        return ((Long)object1).longValue() == object2Long.longValue();
                    }
                }
            } else if (object1 instanceof Integer) {
                if (object2 instanceof Long) {
                    return ((Integer)object1).longValue() == ((Long) object2).longValue();
                } else if (object2 instanceof String) {
                    Long object2Long = Longs.tryParse((String) object2);
                    if (object2Long != null) {
                        return ((Integer)object1).longValue() == object2Long.longValue();
                    }
                }
            } else if (object1 instanceof String) {
                if (object2 instanceof Long) {
                    Long object1Long = Longs.tryParse((String) object1);
                    if (object1Long != null) {
                        return object1Long.longValue() == ((Long)object2).longValue();
                    }
                } else if (object2 instanceof Integer) {
                    Long object1Long = Longs.tryParse((String) object1);
                    if (object1Long != null) {
                        return object1Long.longValue() == ((Integer)object2).longValue();
                    }
                }
            }
        }
        return false;
    }

    public static Object transformObjectType(Object value) {
        // Non-null values are matched by their toString, so Integer 7 comes back as Long 7 and
        // "4.2" fails every pattern and the long parse, returning the original object.
        if (value == null) {
            return null;
        } else {
            Object result;
            try {
                result = tryParseToDateTime(value.toString());
            } catch (ParseException e) {
                Long longValue = Longs.tryParse(value.toString());
                if (longValue != null) {
                    result = longValue;
                } else {
                    result = value;
                }
            }
            return result;
        }
    }

    /**
     * Each failed pattern hands over to the next; only when the time pattern also fails does its
     * ParseException reach the caller.
     */
    public static Object tryParseToDateTime(String value) throws ParseException {
        try {
            return tryParseToDateTimeWithTimeZone(value);
        } catch (ParseException failedParseDateTimeWithTimeZone) {
            try {
                return tryParseToDateTimeWithoutTimeZone(value);
            } catch (ParseException failedParseDateTimeWithoutTimeZone) {
                try {
                    return tryParseToDate(value);
                } catch (ParseException failedParseDate) {
                    return tryParseToTime(value);
                }
            }
        }
    }

    private static Object tryParseToDateTimeWithTimeZone(String value) throws ParseException {
        Date parsedDate = dateTimeWithTimeZoneFormat.parse(value);
        // Requiring an exact round-trip rejects any input the parser tolerates but would print
        // differently, in padding, offset or field values.
        if (value.equals(dateTimeWithTimeZoneFormat.format(parsedDate))) {
            return new java.sql.Timestamp(parsedDate.getTime());
        } else throw new ParseException("Failed parsing to Date Time with Time Zone", 0);
    }

    private static Object tryParseToDateTimeWithoutTimeZone(String value) throws ParseException {
        Date parsedDate = dateTimeWithoutTimeZoneFormat.parse(value);
        if (value.equals(dateTimeWithoutTimeZoneFormat.format(parsedDate))) {
            return new java.sql.Timestamp(parsedDate.getTime());
        } else throw new ParseException("Failed parsing to Date Time without Time Zone", 0);
    }

    private static Object tryParseToDate(String value) throws ParseException {
        Date parsedDate = dateFormat.parse(value);
        if (value.equals(dateFormat.format(parsedDate))) {
            // Parsing in UTC makes the java.sql.Date hold midnight UTC of that day.
            return new java.sql.Date(parsedDate.getTime());
        } else throw new ParseException("Failed parsing to Date", 0);
    }

    private static Object tryParseToTime(String value) throws ParseException {
        Date parsedDate = timeFormat.parse(value);
        if (value.equals(timeFormat.format(parsedDate))) {
            // With no date fields, the java.sql.Time falls on the epoch's first day at that UTC
            // time of day.
            return new java.sql.Time(parsedDate.getTime());
        } else throw new ParseException("Failed parsing to Time", 0);
    }
}
