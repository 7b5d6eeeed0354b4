/*
 * Checks PagingParams in four areas: page size, offset and page number from string arguments;
 * reading values out of a filter string; prepending a bound-parameter condition; and rewriting an
 * order on a list-of-values field into a CASE expression.
 */
package core.io.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PagingParamsTest {

	@Test
	public void skipCountsPagesOfTopItems() {
		// 10 and 2 give a limit of 10, an offset of 2 × 10 = 20, and page 3.
		PagingParams params = new PagingParams(null, "id", "10", "2");
		assertEquals(Long.valueOf(10), params.limit());
		assertEquals(Long.valueOf(20), params.offset());
		assertEquals(Long.valueOf(3), params.page());
		// Without the last argument there is no offset, and without the third the offset is 0.
		assertNull(new PagingParams(null, "id", "10", null).offset());
		assertEquals(Long.valueOf(0), new PagingParams(null, "id", null, "2").offset());
	}

	@Test
	public void filterValuesAndQuery() {
		// Conditions joined by AND and OR are split apart. filterValue returns the text after the
		// operator, with any quotes kept.
		PagingParams params = new PagingParams("name = 'x' AND price >= 3 OR stock <> 0 AND size < 9");
		assertEquals("'x'", params.filterValue("name"));
		assertEquals("3", params.filterValue("price"));
		assertEquals("0", params.filterValue("stock"));
		assertEquals("9", params.filterValue("size"));

		params.setFilter("owner = ?", "bob");
		// setFilter puts its condition in front, joined by AND, and its value becomes the first
		// filter parameter.
		assertEquals("owner = ? AND name = 'x' AND price >= 3 OR stock <> 0 AND size < 9", params.filterQuery());
		assertEquals("bob", params.filterParams()[0]);
		// With the extra true argument, filterQuery is empty even though the filter "a = 1" was
		// given.
		assertEquals("", new PagingParams("a = 1", null, null, null, true).filterQuery());
	}

	private static Map<String, Object> lov(Object key, String name) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("categories_name", name);
		Map<String, Object> lov = new HashMap<String, Object>();
		lov.put("key", key);
		lov.put("values", values);
		return lov;
	}

	private static String orderBy(String orderBy) {
		Map<String, List<Map<String, Object>>> mapLovItems = new HashMap<String, List<Map<String, Object>>>();
		mapLovItems.put("category_id", new ArrayList<Map<String, Object>>(
				Arrays.asList(lov(1, "Tools"), lov(2, "Books"), lov("3", "Food"))));
		PagingParams params = new PagingParams(null, orderBy, null, null);
		params.setListChildFieldName(Arrays.asList("category_id"));
		params.syncronizeWithChild(mapLovItems);
		return params.orderBy();
	}

	@Test
	public void orderingOnListOfValuesFieldBecomesCase() {
		// Entries are ranked by name: Books (key 2) is 1, Food ("3") is 2 and Tools (1) is 3. The
		// String key is quoted in the CASE expression.
		assertEquals("CASE WHEN category_id = 2 THEN 1 WHEN category_id = '3' THEN 2 WHEN category_id = 1 THEN 3 END",
				orderBy("categories_name_category_id asc"));
		// desc reverses the ranks but keeps the WHEN clauses in the same order.
		assertEquals("CASE WHEN category_id = 2 THEN 3 WHEN category_id = '3' THEN 2 WHEN category_id = 1 THEN 1 END",
				orderBy("categories_name_category_id desc"));
		// An order with no direction is treated as ascending.
		assertEquals("CASE WHEN category_id = 2 THEN 1 WHEN category_id = '3' THEN 2 WHEN category_id = 1 THEN 3 END",
				orderBy("categories_name_category_id"));
		// An order on the plain key field, or on a field with no list of values, is left
		// unchanged.
		assertEquals("category_id desc", orderBy("category_id desc"));
		assertEquals("category_id", orderBy("category_id"));
		assertEquals("name asc", orderBy("name asc"));
	}
}
