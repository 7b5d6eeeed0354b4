package core.io.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of items with the total count of items matching the filter.
 */
public class CorePage {

	private List<Map<String, Object>> items;
	/**
	 * Count of all matching items, not the size of this page.
	 */
	private Long total;

	public CorePage(List<Map<String, Object>> items, Long total) {
		this.items = items;
		this.total = total;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	public Map<String, Object> toMap() {
		// Builds a new map on each call, with the keys "items" and "total" that make up a paged
		// result.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("items", items);
		result.put("total", total);
		return result;
	}
}
