/*
 * Checks that LOVDataManager looks up an item's field value among the list-of-values entries and
 * copies the matching entry's values onto the item.
 */
package core.io.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LOVDataManagerTest {

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	@Test
	public void attachesValuesOfTheMatchingKeyUnderFieldSuffix() throws Exception {
		// The keys are given as 1L and "2" while the items hold 1, 2L and 9, so matching must work
		// across Integer, Long and String forms.
		Map<String, Object> tools = map("key", 1L);
		tools.put("values", map("categories_name", "Tools"));
		Map<String, Object> books = map("key", "2");
		books.put("values", map("categories_name", "Books"));
		List<Map<String, Object>> lov = Arrays.asList(tools, books);
		LOVDataManager manager = new LOVDataManager(Collections.singletonMap("category_id", lov));

		Map<String, Object> item = map("category_id", 1);
		manager.attachLOVValue(item);
		// Each value name gets "_" plus the field name appended, so categories_name for field
		// category_id becomes categories_name_category_id.
		assertEquals("Tools", item.get("categories_name_category_id"));

		item = map("category_id", 2L);
		manager.attachLOVValue(item);
		assertEquals("Books", item.get("categories_name_category_id"));

		item = map("category_id", 9);
		manager.attachLOVValue(item);
		// A value with no matching key adds nothing, not even a null entry.
		assertFalse(item.containsKey("categories_name_category_id"));
	}
}
