/*
 * Holds filter, search, order, limit and offset values as private fields; the limit and offset
 * fields are Integer, so they may be null.
 */
package core.io;

public class PagingParams {
    private String filter;
    private String searchCriteria;
    private String orderBy;
    private Integer limit;
    private Integer offset;
}
