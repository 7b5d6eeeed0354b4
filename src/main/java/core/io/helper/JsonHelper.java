/*
 * Converts between JSON text and Java maps through one shared Jackson ObjectMapper configured once
 * in a static block. Reading yields a Map or a Map array; writing first passes a map, or a list
 * whose first element is a map, through toLowercaseMap and then prints indented JSON. Parse and
 * write failures surface as RuntimeExceptions wrapping the IOException.
 */
package core.io.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import core.io.enums.JsonKeyExclusion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class JsonHelper {

    public static String JSON = "application/json";

    private static final ObjectMapper mapper = new ObjectMapper();
    private static final SimpleModule module = new SimpleModule("DateConverter");
    static {
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
        mapper.registerModule(new JodaModule());
        // With WRITE_DATES_AS_TIMESTAMPS off, Joda and other date values are written as strings
        // instead of numeric epoch values.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        // A deserializer registered for Object.class is what Jackson uses for untyped values, such
        // as the entries inside the maps returned by toMap and toMaps.
        module.addDeserializer(Object.class, new CustomObjectDeserializer());
        mapper.registerModule(module);
    }

    public static Map toMap(String json) {
        try {
            return mapper.readValue(json, Map.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map[] toMaps(String json) {
        try {
            return mapper.readValue(json, Map[].class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, Object> toLowercaseMap(Map<String, Object> mapData) {
        // If any JsonKeyExclusion key maps to a non-null value, the map is returned as is;
        // otherwise its entries are copied into a CaseInsensitiveMap, which stores keys in lower
        // case, so written JSON keys come out lower-cased.
        boolean isMapContainKeyExclusion = Stream.of(JsonKeyExclusion.values())
                .anyMatch(key ->
                        mapData.get(key.toString()) != null
                );
        if (isMapContainKeyExclusion) {
            return mapData;
        }
        return new CaseInsensitiveMap(mapData);
    }

    public static String toJson(Object data) {
        // Maps are normalised before writing so their JSON keys follow toLowercaseMap's rule; any
        // other object, or null, is written unchanged.
        data = tryCastToMapSO(data);
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object tryCastToMapSO(Object data) {
        if (data != null) {
            if (data instanceof List) {
                List<?> listData = (List<?>) data;
                // Only the first element is type-checked: once it is a Map every element is cast
                // to Map, while an empty list or a list starting with a non-map is written as
                // given.
                if (!listData.isEmpty() && listData.get(0) instanceof Map) {
                    List<Map<String, Object>> newData = new ArrayList<>();
                    for (Object mapData : listData) {
                        Map<String, Object> castedMapData = (Map) mapData;
                        newData.add(JsonHelper.toLowercaseMap(castedMapData));
                    }
                    data = newData;
                }
            } else if (data instanceof Map) {
                Map<String, Object> castedMapData = (Map<String, Object>) data;
                data = JsonHelper.toLowercaseMap(castedMapData);
            }
        }
        return data;
    }
}
