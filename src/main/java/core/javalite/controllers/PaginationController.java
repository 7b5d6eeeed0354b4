/*
 * Runs filtered, ordered and paged ActiveJDBC queries for the model class that a subclass returns
 * from getModelClass, driven by a PagingParams object. getItems and getTotalItems make the same
 * choice: a query spanning more than one table goes through a Paginator with a page number, any
 * other through where, findBySql or findAll with limit and offset. Counts follow the same split,
 * so a total is computed the same way as the listed rows it belongs to.
 */
package core.javalite.controllers;

import com.google.common.base.Strings;

import core.io.model.PagingParams;

import org.javalite.activejdbc.LazyList;
import org.javalite.activejdbc.Model;
import org.javalite.activejdbc.ModelDelegate;
import org.javalite.activejdbc.Paginator;

public abstract class PaginationController extends CommonController {

	/**
	 * Throws a bare Exception when no model class is available. Classes named in params are
	 * eager-loaded with include, and load runs the query here rather than on the first access of
	 * the lazy list.
	 */
	public final LazyList<? extends Model> getItems(PagingParams params) throws Exception {
		if(this.getModelClass() == null){
			throw new Exception();
		}
		
		String filter = params.filterQuery();
        Object[] filterParams = params.filterParams();
        String orderBy = params.orderBy();
        Long limit = params.limit();
        Long offset = params.offset();
        Long page = params.page();
 
        LazyList<? extends Model> result;
        
        if (params.isQueryMoreThanOneTable()) {
            result = this.getItemsWithPaginator(filter, filterParams, orderBy, limit, page);
        } else {
        	result = this.getItemsWithoutPaginator(filter, filterParams, orderBy, limit, offset);
        }
        
        if(params.classes() != null){
        	result = result.include(params.classes());
        }
        
        return result.load();
	}

	/**
	 * Only the filter and its parameters are used; ordering and paging do not change the count.
	 */
	public final Long getTotalItems(PagingParams params) throws Exception {
		if(this.getModelClass() == null){
			throw new Exception();
		}
		
		String filter = params.filterQuery();
		Object[] param = params.filterParams();
        if (params.isQueryMoreThanOneTable()) {
        	return this.getTotalItemsWithPaginator(filter, param);
        } else {
        	return this.getTotalItemsWithoutPaginator(filter, param);
        }
	}
	
	public abstract Class<? extends Model> getModelClass();
	
	private LazyList<? extends Model> getItemsWithPaginator(String filter, Object[] filterParams, String orderBy, Long limit, Long page) {
        Paginator<? extends Model> paginator;
        
		// A length of zero or more holds for any array, so only the null test picks the branch; a
		// null parameter array is replaced by an empty one.
		if (filterParams != null && filterParams.length >= 0) {
            // limit is the page size and page the page number; both are unboxed, so neither may be
            // null on this route.
            paginator = new Paginator(getModelClass(), limit.intValue(), filter, filterParams);
        } else {
            paginator = new Paginator(getModelClass(), limit.intValue(), filter, new Object[0]);
        }
        
        if (!Strings.isNullOrEmpty(orderBy)) {
            paginator.orderBy(orderBy);
        }

        return paginator.getPage(page.intValue());
	}

	/**
	 * A filter starting with lowercase "select " is run as a whole SQL statement, any other
	 * non-empty filter as a WHERE fragment such as "name = ?" with {"x"}. A filter in upper case
	 * "SELECT ..." takes the WHERE route. A null or empty filter loads all rows.
	 */
	private LazyList<? extends Model> getItemsWithoutPaginator(String filter, Object[] filterParams, String orderBy, Long limit, Long offset) {
		LazyList<? extends Model> result;
		
		if (!Strings.isNullOrEmpty(filter)) {
            if (filterParams != null && filterParams.length >= 0) {
            	if(filter.startsWith("select ")){
            		result = ModelDelegate.findBySql(getModelClass(), filter, filterParams);
            	}else{
            		result = ModelDelegate.where(getModelClass(), filter, filterParams);
            	}
            } else {
            	if(filter.startsWith("select ")){
            		result = ModelDelegate.findBySql(getModelClass(), filter, new Object[0]);
            	}else{
            		result = ModelDelegate.where(getModelClass(), filter, new Object[0]);
            	}
            }
		} else {
			result = ModelDelegate.findAll(getModelClass());
		}
        
        if (!Strings.isNullOrEmpty(orderBy)) {
        	result = result.orderBy(orderBy);
        }
        
        // Paging applies only when both limit and offset are present; if either is missing, every
        // matching row is returned.
        if (limit != null && offset != null) {
        	result = result.limit(limit.intValue()).offset(offset.intValue());
        }
		
		return result;
	}

	private Long getTotalItemsWithPaginator(String filter, Object[] filterParams){
		Paginator<? extends Model> paginator;
		
        if (filterParams != null && filterParams.length >= 0) {
            // A page size of 1 is enough because only getCount is used, which counts every
            // matching row whatever the page size.
            paginator = new Paginator(getModelClass(), 1, filter, filterParams);
        } else {
            paginator = new Paginator(getModelClass(), 1, filter, new Object[0]);
        }
        
        return paginator.getCount();
	}
	
	private Long getTotalItemsWithoutPaginator(String filter, Object[] filterParams){
		// Unlike the listing route, a filter starting with "select " gets no special case here and
		// is passed to count as a condition.
		if (!Strings.isNullOrEmpty(filter)) {
            if (filterParams != null && filterParams.length >= 0) {
            	return ModelDelegate.count(getModelClass(), filter, filterParams);
            } else {
            	return ModelDelegate.count(getModelClass(), filter, new Object[0]);
            }
		} else {
			return ModelDelegate.count(getModelClass());
		}
	}
}
