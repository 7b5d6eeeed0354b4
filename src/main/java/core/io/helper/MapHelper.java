package core.io.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapHelper {
    /**
     * Copies a raw or differently typed map into a mutable map of String to Object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> castToMap(Map map) {
        // Keeps the source's iteration order; a null map throws NullPointerException.
        return new LinkedHashMap<String, Object>(map);
    }
}
