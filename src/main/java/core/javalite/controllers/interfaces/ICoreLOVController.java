/*
 * Declares an index action and loaders that return rows as maps, either unpaged or driven by
 * PagingParams, plus a customOnLoad hook.
 */
package core.javalite.controllers.interfaces;

import core.io.model.PagingParams;

import java.util.List;
import java.util.Map;

public interface ICoreLOVController {

	void index();

	List<Map<String, Object>> getListOfValue() throws Exception;
	
	List<Map<String, Object>> getListOfValue(PagingParams params) throws Exception;

	List<Map<String, Object>> customOnLoad(PagingParams params) throws Exception;

}
