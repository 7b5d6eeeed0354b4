/*
 * Keeps two filter parts for a query. One is a request filter string passed to the constructor,
 * and the other is a custom query with positional parameters set afterwards. getFilterQuery
 * combines them. The constructor also splits the request filter into field-to-value pairs, using
 * the conjunction and operator values from the filter enums, so callers can read single filter
 * values.
 */
package core.io.model;

import com.google.common.base.Strings;

import core.io.enums.FilterConjunctions;
import core.io.enums.FilterOperators;

import java.util.HashMap;
import java.util.Map;

public class CoreFilterParam {

	private String requestFilter;
	private String customFilter;
	private Object[] customFilterParams;
	
	private Map<String, String> requestFilterMaps;
	
	public CoreFilterParam() {
		// Initialization leaves both filter strings empty and the map empty rather than null. A
		// null or empty filter keeps them that way.
		initialization();
	}
	
	public CoreFilterParam(String filter) {
		initialization();
		if(!Strings.isNullOrEmpty(filter)) {
			this.requestFilter = filter;
			setRequestFilterMaps(filter);
		}
	}
	
	public void setQuery(String query) {
		customFilter = query;
	}
	
	public String getQuery() {
		return customFilter;
	}
	
	public void setParams(Object... params) {
		customFilterParams = params;
	}
	
	public Object[] getParams() {
		return customFilterParams;
	}
	
	/**
	 * Example: custom "a = ?" and request "b = 1" give "a = ? AND b = 1". With only one part set,
	 * that part is returned alone, and with neither set the result is "".
	 */
	public String getFilterQuery() {
		StringBuilder filterQuery = new StringBuilder();
		if(!Strings.isNullOrEmpty(customFilter)) {
			filterQuery.append(customFilter);
			if(!Strings.isNullOrEmpty(requestFilter)) {				
				filterQuery.append(" AND ").append(requestFilter);
			}
		}
		else {
			if(!Strings.isNullOrEmpty(requestFilter)) {
				filterQuery.append(requestFilter);
			}
		}
		return filterQuery.toString();
	}
	
	/**
	 * Returns the same array as getParams. It is null until setParams is called.
	 */
	public Object[] getFilterParams() {
		return customFilterParams;
	}
	
	public Map<String, String> getRequestFilterMaps() {
		return requestFilterMaps;
	}
	
	private void initialization() {
		requestFilter = "";
		customFilter = "";
		requestFilterMaps = new HashMap<String, String>();
	}
	
	/**
	 * Not Combine Query Filter (OR, AND) in Complex Query Filter
	 */
	private void setRequestFilterMaps(String filterQuery) {
		// The enum values' string forms, joined by "|", are used as a regex alternation.
		String regexConjunctions = FilterConjunctions.AND + "|" + FilterConjunctions.OR;
		String[] filterQuerySplitByConjunction = filterQuery.split(regexConjunctions);
		// split returns an empty array only when the string consists entirely of separators. In
		// that case the whole string is passed on unchanged.
		if(filterQuerySplitByConjunction != null && filterQuerySplitByConjunction.length > 0) {
			for(String singleFilterQuery: filterQuerySplitByConjunction) {
				initFilterMaps(singleFilterQuery);
			}
		}
		else {
			initFilterMaps(filterQuery);
		}
	}
	
	private void initFilterMaps(String filter) {
		String regexOperators = FilterOperators.EQUAL + "|" +
				FilterOperators.GREATER_EQUAL + "|" +
				FilterOperators.GREATER_THAN + "|" +
				FilterOperators.LESS_EQUAL + "|" +
				FilterOperators.LESS_THAN + "|" +
				FilterOperators.NOT_EQUAL;
		String[] filterQuerySplitByOperator = filter.split(regexOperators);
		// A part with no operator, or with more than one, does not split into exactly two pieces
		// and is ignored.
		if(filterQuerySplitByOperator != null && filterQuerySplitByOperator.length == 2) {
			String field = filterQuerySplitByOperator[0].trim();
			String value = filterQuerySplitByOperator[1].trim();
			// If a field is repeated, the last value wins.
			requestFilterMaps.put(field, value);
		}
	}
	
}
