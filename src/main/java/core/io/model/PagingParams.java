/*
 * Carries the filter, ordering and paging settings of one list query. Constructors wrap the filter
 * text in a CoreFilterParam and parse limit and offset from text. The offset is kept as a
 * zero-based page index: offset() turns it into a row offset and page() into a one-based page
 * number. Callers that order by LOV-backed fields must call setListChildFieldName before
 * syncronizeWithChild, which may replace orderBy with a CASE expression built from the LOV items.
 */
package core.io.model;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Model;

public class PagingParams {
	private CoreFilterParam filter;
	private String orderBy;
	private Long limit;
	private Long offset;
	private Class<? extends Model>[] classes;
	private List<String> listChildFieldName;

	public PagingParams() {
		this.filter = new CoreFilterParam();
	}

	public PagingParams(String filter) {
		this.filter = new CoreFilterParam(filter);
	}

	public PagingParams(String filter, String orderBy, String limit, String offset) {
		this.filter = new CoreFilterParam(filter);
		this.orderBy = orderBy;
		if (!Strings.isNullOrEmpty(limit)) {
			// Longs.tryParse yields null for text such as "ten", so bad input leaves the field
			// null instead of throwing.
			this.limit = Longs.tryParse(limit);
		}
		if (!Strings.isNullOrEmpty(offset)) {
			this.offset = Longs.tryParse(offset);
		}
	}

	public PagingParams(String filter, String orderBy, String limit, String offset, boolean clearFilter) {
		if (clearFilter && filter != null) {
			filter = null;
		}
		
		this.filter = new CoreFilterParam(filter);
		this.orderBy = orderBy;
		if (!Strings.isNullOrEmpty(limit)) {
			this.limit = Longs.tryParse(limit);
		}
		if (!Strings.isNullOrEmpty(offset)) {
			this.offset = Longs.tryParse(offset);
		}
	}

	public void setFilter(String filterQuery) {
		filter.setQuery(filterQuery);
	}

	public void setFilter(String filterQuery, Object... filterParams) {
		filter.setQuery(filterQuery);
		filter.setParams(filterParams);
	}

	public void setOrderBy(String orderBy) {
		// Appends instead of replacing: an existing "name" plus "id desc" becomes "name,id desc".
		if (!Strings.isNullOrEmpty(this.orderBy)) {
			this.orderBy += "," + orderBy;
		} else {
			this.orderBy = orderBy;
		}
	}

	public void setListChildFieldName(List<String> listChildFieldName) {
		this.listChildFieldName = listChildFieldName;
	}

	public Object filterValue(String key) {
		return filter.getRequestFilterMaps().get(key);
	}

	public String filterQuery() {
		return filter.getFilterQuery();
	}

	public Object[] filterParams() {
		return filter.getFilterParams();
	}

	public String orderBy() {
		return orderBy;
	}

	public Long limit() {
		return limit;
	}

	public Long offset() {
		// Converts the page index to rows: limit 20 with offset 3 gives 60, and a null limit makes
		// any offset 0.
		return offset != null ? offset * (limit != null ? limit : 0) : null;
	}

	public Long page() {
		return offset != null ? offset + 1 : null;
	}

	public Class<? extends Model>[] classes() {
		return this.classes;
	}

	@SuppressWarnings("unchecked")
	public void include(Class<? extends Model>... classes) {
		this.classes = classes;
	}

	/**
	 * Resets the filter and paging only; included classes and child field names are kept.
	 */
	public void clear() {
		this.filter = new CoreFilterParam();
		this.orderBy = null;
		this.limit = null;
		this.offset = null;
	}

	public boolean isQueryMoreThanOneTable() {
		// Looks at the text from the first " from " up to the first " where " after it, ignoring
		// case, so "select * from a, b where x = 1" yields " from a, b", whose comma gives true.
		String filterQuery = filter.getFilterQuery().toLowerCase();
		if (!Strings.isNullOrEmpty(filterQuery) && filterQuery.contains(" from ")) {
			String tables = filterQuery.substring(filterQuery.indexOf(" from "), filterQuery.length());
			if (tables.contains(" where ")) {
				tables = tables.substring(0, tables.indexOf(" where "));
			}

			if (tables.contains(",")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public boolean isFullQuery() {
		return filter.getFilterQuery().toLowerCase().startsWith("select ");
	}

	/**
	 * Rewrites an order by on a LOV child field into a CASE expression that
	 * follows the LOV values' order, in the form
	 * "CASE WHEN code_transaction = '5102B' THEN 28 WHEN code_transaction = '5102BB' THEN 27 END"
	 * 
	 * @param mapLovItems
	 */
	public void syncronizeWithChild(Map<String, List<Map<String, Object>>> mapLovItems) {
		if (listChildFieldName == null || listChildFieldName.isEmpty() || mapLovItems == null || mapLovItems.isEmpty()) {
			return;
		}

		for (String childFieldName : listChildFieldName) {
			if (Strings.isNullOrEmpty(orderBy)) {
				continue;
			}
			
			// Takes the first token of orderBy up to the first space, so "label_status desc" gives
			// "label_status"; with no space it is the whole string.
			int indexOfSeparator = orderBy.contains(" ") ? orderBy.indexOf(" ") : orderBy.length();
			if (childFieldName.equals(orderBy.substring(0, indexOfSeparator))) {
				return;
			}
			
			if (orderBy.contains(childFieldName)) {
				String newOrderBy = "CASE";
				// Strips "_" plus the child name to get the LOV value field to sort by, so child
				// "status" in "label_status" gives "label".
				String sortedField = orderBy.substring(0, indexOfSeparator).replace("_" + childFieldName, "");
				List<Map<String, Object>> listMapLov = mapLovItems.get(childFieldName);
				int sequence = 1;

				// Sorts the list held in mapLovItems in place by the entry for that field in each
				// item's "values" map.
				listMapLov.sort((map1, map2) -> ((String) ((Map<String, Object>) map1.get("values")).get(sortedField))
						.compareTo((String) ((Map<String, Object>) map2.get("values")).get(sortedField)));

				if (orderBy.contains(" desc")) {
					sequence = listMapLov.size();
				}

				for (Map<String, Object> map : listMapLov) {
					String childFieldValue = "";
					Object key = map.get("key");
					if (key instanceof String) {
						childFieldValue = "'" + key + "'";
					} else {
						childFieldValue = key + "";
					}

					// With keys "B" then "A" after sorting and " desc", this builds " WHEN status
					// = 'B' THEN 2 WHEN status = 'A' THEN 1"; non-string keys are written
					// unquoted.
					newOrderBy += " WHEN " + childFieldName + " = " + childFieldValue + " THEN " + sequence;
					if (orderBy.contains(" desc")) {
						sequence--;
					} else {
						sequence++;
					}
				}

				// The whole orderBy, including any direction or other columns, is replaced, and
				// only the first matching child field is rewritten.
				orderBy = newOrderBy + " END";
				return;
			}
		}

	}
}
