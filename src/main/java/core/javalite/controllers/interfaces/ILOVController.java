/*
 * Declares an index action, setup from an LOVModel, and loaders that return rows as maps, with or
 * without PagingParams.
 */
package core.javalite.controllers.interfaces;

import core.io.model.LOVModel;
import core.io.model.PagingParams;

import java.util.List;
import java.util.Map;

public interface ILOVController {

	void index();

	void initListOfValueModel(LOVModel lovModel);

	List<Map<String, Object>> getListOfValue() throws Exception;
	
	List<Map<String, Object>> getListOfValue(PagingParams params) throws Exception;

}
