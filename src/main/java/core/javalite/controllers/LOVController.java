/*
 * Turns rows of one model into key-and-values entries for a list of values. The constructor reads
 * the concrete subclass's generic argument to find the model class and a field prefix. index turns
 * OData-style query parameters into PagingParams. getListOfValue first lets the subclass fill the
 * shared LOVModel through initListOfValueModel, then loads rows through customOnLoad, which by
 * default is the paged query of PaginationController, and reshapes each row.
 */
package core.javalite.controllers;

import core.io.enums.HttpResponses;
import core.io.helper.ReflectionHelper;
import core.io.model.LOVModel;
import core.io.model.PagingParams;
import core.javalite.controllers.interfaces.ICoreLOVController;
import core.javalite.controllers.interfaces.ICoreModelController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Model;
import org.javalite.activejdbc.ModelDelegate;
import org.javalite.activeweb.annotations.GET;

public abstract class LOVController<T> extends PaginationController implements ICoreModelController, ICoreLOVController {

	private Class<T> modelClass;
	private LOVModel lovModel;
	private String prefixLovField;
	
	public LOVController() {
        initialization();
	}
	
	@Override
	public Class<? extends Model> getModelClass(){
        Class<? extends Model> result = null;
        if (Model.class.isAssignableFrom(modelClass)) {
            result = (Class<? extends Model>)modelClass;
        }
        return result;
    }
	
	@GET
	@Override
	public final void index() {
		try {
			PagingParams odataParams = new PagingParams(param("$filter"), param("$orderby"),param("$top"), param("$skip"));
			List<Map<String, Object>> listOfValues = getListOfValue(odataParams);
			response().setResponseBody(HttpResponses.ON_SUCCESS, listOfValues);			
		} catch (Exception e) {
			response().setResponseBody(e);
		}
		sendResponse();
	}

	@Override
	public final List<Map<String, Object>> getListOfValue() throws Exception{
		return getListOfValue(new PagingParams());
	}
	
	@Override
	public final List<Map<String, Object>> getListOfValue(PagingParams params) throws Exception {
		initListOfValueModel(lovModel);
		
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> listData = customOnLoad(params);

		if(listData == null || listData.size() == 0){
			return result;
		}
		for(Map<String, Object> item : listData){
			result.add(convertToListOfValue(item));
		}

		return result;
	}

	@Override
	public List<Map<String, Object>> customOnLoad(PagingParams params) throws Exception{
		return super.getItems(params).toMaps();
	}

	public abstract void initListOfValueModel(LOVModel model);

	/**
	 * With lovModel set, the key comes from the lovKey attribute and each value attribute is
	 * renamed with the prefix: prefix "user" and value "name" give values {"user_name":
	 * item.get("name")}. Without lovModel, the first two map values in iteration order become key
	 * and values, so a row with only one column throws.
	 */
	private Map<String, Object> convertToListOfValue(Map<String, Object> item) throws Exception{
		Map<String, Object> itemListOfValue = new HashMap<String, Object>();
		
		if(lovModel != null){
			Map<String, Object> values = new HashMap<String, Object>();
			
			for(String valueAttributeName : lovModel.getLovValues()){
				values.put(prefixLovField + "_" + valueAttributeName, item.get(valueAttributeName));
			}
			
			itemListOfValue.put("key", item.get(lovModel.getLovKey()));
			itemListOfValue.put("values", values);
		}else{
			if(item.size() <= 1){
				throw new Exception("Wrong item data, need more than 1 data as key and value");
			}
			
			Object[] keyValues = item.values().toArray();
			itemListOfValue.put("key", keyValues[0]);
			itemListOfValue.put("values", keyValues[1]);
		}
		
		return itemListOfValue;
	}
	
	/** component initialization
	 **/
	@SuppressWarnings("unchecked")
	private void initialization(){
		// The first generic argument of the concrete subclass is taken as the model class; if none
		// is found, modelClass, lovModel and prefixLovField all stay null.
		Type [] parameterizedTypes = ReflectionHelper.getParameterizedTypes(this);
		if(parameterizedTypes != null){
			try {
				modelClass = (Class<T>)ReflectionHelper.getClass(parameterizedTypes[0]);
		        lovModel = new LOVModel();
		        
		        // For a Model, the prefix is its lowercased table name; otherwise it is the simple
		        // class name with "Controller" removed, so a class named OrderController gives
		        // "order".
		        if(Model.class.isAssignableFrom(modelClass)){
		        	prefixLovField = ModelDelegate.metaModelOf(getModelClass()).getTableName().toLowerCase();
		        }else{
		        	prefixLovField = modelClass.getSimpleName().replace("Controller", "").toLowerCase();
		        }
		        System.out.println("LOV Field : " + prefixLovField);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
}
