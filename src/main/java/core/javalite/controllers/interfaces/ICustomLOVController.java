/*
 * Declares one hook that loads rows as maps for the given PagingParams.
 */
package core.javalite.controllers.interfaces;

import core.io.model.PagingParams;

import java.util.List;
import java.util.Map;

public interface ICustomLOVController {

	List<Map<String, Object>> customOnLoad(PagingParams params) throws Exception;

}
