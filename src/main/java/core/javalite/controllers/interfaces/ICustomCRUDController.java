/*
 * Declares the hooks a controller supplies for one ActiveJDBC Model type. They cover paged reading
 * and loading, insert validation, and insert, update and delete handlers that receive both the
 * model and the request map. They also register LOVController mappers keyed by string and reshape
 * rows for a data table.
 */
package core.javalite.controllers.interfaces;

import core.io.model.CorePage;
import core.io.model.PagingParams;
import core.javalite.controllers.LOVController;

import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Model;

public interface ICustomCRUDController<T extends Model> {

	CorePage customOnReadAll(PagingParams params) throws Exception;

	List<Map<String, Object>> customOnLoad(PagingParams params) throws Exception;

	/**
	 * Returns a model of the same type, so an implementation can hand back the given instance or
	 * another one.
	 */
	T customInsertValidation(T masterData) throws Exception;

	Map<String, Object> customOnInsert(T masterData, Map<String, Object> masterRequest) throws Exception;

	Map<String, Object> customOnUpdate(T masterData, Map<String, Object> masterRequest) throws Exception;

	Map<String, Object> customOnDelete(T masterData, Map<String, Object> masterRequest) throws Exception;

	void initListOfValuesMappers(Map<String, LOVController<?>> mappers) throws Exception;

	/**
	 * Both transform hooks return nothing, so any reshaping has to happen on the passed map or
	 * list.
	 */
	void transformAsDataTableItem(Map<String, Object> item) throws Exception;

	void transformAsDataTableItems(List<Map<String, Object>> items) throws Exception;

}
