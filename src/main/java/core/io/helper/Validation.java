/*
 * Static checks that throw a checked Exception carrying the caller's message when a value fails.
 * required rejects null and the empty string but lets whitespace such as " " through; booleanOnly
 * accepts only an Integer or Long equal to 0 or 1, so Boolean true or the String "1" is rejected.
 */
package core.io.helper;

import com.google.common.base.Strings;

public class Validation {
    public static void required(Object value, String message) throws Exception {
        if (value instanceof String && Strings.isNullOrEmpty((String)value)) throw new Exception(message);
        else if (value == null) throw new Exception(message);
    }

    public static void booleanOnly(Object value, String message) throws Exception {
        if (value instanceof Integer) {
            Integer castedValue = (Integer) value;
            if (castedValue != 0 && castedValue != 1)
                throw new Exception(message);
        } else if (value instanceof Long) {
            Long castedValue = (Long) value;
            if (castedValue != 0 && castedValue != 1)
                throw new Exception(message);
        } else throw new Exception(message);
    }
}
