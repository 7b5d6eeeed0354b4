/*
 * Generic base controller giving REST create, read, list, update, delete and delete-create
 * endpoints for model type T, which is resolved from the subclass's type argument at construction.
 * Each endpoint sets an action type on the shared response, runs an overridable customOn hook, and
 * enriches the resulting map through transformAsDataTableItem. It then ends with sendResponse.
 * Writes run in a Base transaction that is committed on success and rolled back when an exception
 * is caught, with the exception stored as the response body. LOV data is built lazily from the
 * mappers a subclass registers in initListOfValuesMappers.
 */
package core.javalite.controllers;

import com.google.common.base.Strings;

import core.io.enums.ActionTypes;
import core.io.enums.HttpResponses;
import core.io.helper.ReflectionHelper;
import core.io.manager.LOVDataManager;
import core.io.model.CorePage;
import core.io.model.PagingParams;
import core.javalite.controllers.interfaces.ICoreCRUDController;
import core.javalite.controllers.interfaces.ICoreLOVController;
import core.javalite.controllers.interfaces.ICoreModelController;
import core.javalite.controllers.interfaces.ICustomCRUDController;
import core.javalite.manager.ModelDataManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.Model;
import org.javalite.activeweb.annotations.DELETE;
import org.javalite.activeweb.annotations.GET;
import org.javalite.activeweb.annotations.POST;
import org.javalite.activeweb.annotations.PUT;

public abstract class CRUDController<T extends Model> extends PaginationController implements ICoreModelController,
		ICoreCRUDController<T>, ICustomCRUDController<T> {

	/**
	 * Resolved from the subclass's first type argument; create and delete-create instantiate new
	 * models from it.
	 */
	private Class<T> modelClass;
	private LOVDataManager lovDataManager;
	private ModelDataManager<T> modelDataManager;
	/**
	 * Filled with the keys registered in initListOfValuesMappers; readAll hands this same list to
	 * PagingParams.
	 */
	private List<String> listChildFieldName;
	/**
	 * When true, readAll skips the LOV-based rewrite of orderBy; it is false by default.
	 */
	private boolean viewModelBased = false;

	public CRUDController() {
		initialization();
	}

	@Override
	public final Class<T> getModelClass() {
		return this.modelClass;
	}

	public final ModelDataManager<T> modelDataManager() {
		return this.modelDataManager;
	}

	/**
	 * Built on first use, so the subclass's LOV mappers are read once per controller instance.
	 */
	public final LOVDataManager lovDataManager() throws Exception {
		if (lovDataManager == null) {
			initializeLOVDataManager();
		}
		return this.lovDataManager;
	}

	@Override
	public final void transformAsDataTableItems(List<Map<String, Object>> items) throws Exception {
		for (Map<String, Object> item : items) {
			transformAsDataTableItem(item);
		}
	}

	@Override
	public final void transformAsDataTableItem(Map<String, Object> item) throws Exception {
		// Mutates item in place, adding LOV values first and then the model ID.
		lovDataManager().attachLOVValue(item);
		modelDataManager().attachModelID(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	@POST
	public final void create() {
		T model = null;
		try {
			Base.openTransaction();
			response().setActionType(ActionTypes.CREATE);

			Map<String, Object> mapRequest = getRequestBody();
			// Requires T to have an accessible no-argument constructor; reflection failures are
			// caught below and roll back the transaction.
			model = (T) modelClass.newInstance().fromMap(mapRequest);
			Map<String, Object> item = customOnInsert(model, mapRequest);
			transformAsDataTableItem(item);
			response().setResponseBody(HttpResponses.ON_SUCCESS_CREATE, item);
			Base.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			response().setResponseBody(e);
			Base.rollbackTransaction();
		}
		// Runs after both success and a caught exception.
		sendResponse();
	}

	@Override
	@GET
	public final void read() {
		try {
			response().setActionType(ActionTypes.READ_BY_ID);
			// params1st() supplies the ID; a null model is answered with NO_DATA_FOUND rather than
			// an error.
			T model = modelDataManager.findByModelID(params1st());
			if (model != null) {
				Map<String, Object> item = model.toMap();
				transformAsDataTableItem(item);
				response().setResponseBody(HttpResponses.ON_SUCCESS_READ_BY_ID, item);
			} else {
				response().setResponseBody(HttpResponses.NO_DATA_FOUND);
			}

		} catch (Exception e) {
			e.printStackTrace();
			response().setResponseBody(e);
		}
		sendResponse();
	}

	@Override
	@GET
	public final void readAll() {
		try {
			response().setActionType(ActionTypes.READ_ALL);
			String filter = param("$filter");
			// Defaults the ordering to the first primary key column; $top=10 with $skip=2 becomes
			// limit 10 and a row offset of 20 through PagingParams.
			String orderBy = Strings.isNullOrEmpty(param("$orderby")) ? modelDataManager().primaryKeys()[0]
					: param("$orderby");
			String limit = param("$top");
			String offset = param("$skip");

			/* OData approach */
			PagingParams odataParams = new PagingParams(filter, orderBy, limit, offset);
			/* Transform orderBy on LOV child fields into a CASE ordering */
			if (!viewModelBased) {
				// The list is passed by reference. On the first request it is still empty here and
				// is filled when lovDataManager() runs as the next line's argument, before
				// syncronizeWithChild reads it.
				odataParams.setListChildFieldName(listChildFieldName);
				odataParams.syncronizeWithChild(lovDataManager().mapLovItems());
			}

			// A non-null page from an override replaces the default load and count.
			CorePage result = customOnReadAll(odataParams);
			if (result == null) {
				result = new CorePage(customOnLoad(odataParams), getTotalItems(odataParams));
			}

			List<Map<String, Object>> items = result.getItems();
			// Null items are an error, while an empty list is returned without enrichment.
			if (items == null) {
				String message = messages().getMessage(HttpResponses.ON_READALL_NO_DATA_FOUND);
				throw new Exception(message);
			}
			if (items.size() > 0) {
				transformAsDataTableItems(items);
				result.setItems(items);
			}
			response().setResponseBody(HttpResponses.ON_SUCCESS_READ_ALL, result.toMap());
		} catch (Exception e) {
			e.printStackTrace();
			response().setResponseBody(e);
		}
		sendResponse();
	}

	@Override
	@PUT
	public final void update() {
		T model = null;
		try {
			Base.openTransaction();
			response().setActionType(ActionTypes.UPDATE);
			model = modelDataManager.findByModelID(params1st());
			if (model != null) {
				Map<String, Object> mapRequest = getRequestBody();
				Map<String, Object> item = new HashMap<String, Object>();
				boolean isPrimaryKeyValuesChanged = modelDataManager.isPrimaryKeyValuesChanged(mapRequest);
				// Changed primary key values mean the row is replaced: the old one is deleted and
				// a new one is inserted from the body, all in this transaction.
				if (isPrimaryKeyValuesChanged) {
					response().setActionType(ActionTypes.DELETE_CREATE);

					@SuppressWarnings("unchecked")
					T newModel = (T) modelClass.newInstance().fromMap(mapRequest);
					customOnDelete(model, mapRequest);
					item = customOnInsert(newModel, mapRequest);
					// Carries the request's Model_ID under Old_Model_ID next to the new record's
					// values.
					item.put("Old_Model_ID", mapRequest.get("Model_ID"));
				} else {
					item = customOnUpdate(model, mapRequest);
				}
				transformAsDataTableItem(item);
				response().setResponseBody(HttpResponses.ON_SUCCESS_UPDATE, item);
			} else {
				response().setResponseBody(HttpResponses.NO_DATA_FOUND);
			}
			// Commits also when no record was found, since nothing was written.
			Base.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			response().setResponseBody(e);
			Base.rollbackTransaction();
		}
		sendResponse();
	}

	@Override
	@DELETE
	public final void delete() {
		try {
			Base.openTransaction();
			response().setActionType(ActionTypes.DELETE);
			T model = modelDataManager.findByModelID(params1st());

			if (model != null) {
				Map<String, Object> mapRequest = getRequestBody();
				Map<String, Object> item = customOnDelete(model, mapRequest);
				transformAsDataTableItem(item);
				response().setResponseBody(HttpResponses.ON_SUCCESS_DELETE, item);
			} else {
				response().setResponseBody(HttpResponses.NO_DATA_FOUND);
			}
			Base.commitTransaction();
		} catch (Exception e) {
			response().setResponseBody(e);
			Base.rollbackTransaction();
		}
		sendResponse();
	}

	@SuppressWarnings("unchecked")
	@PUT
	public final void deleteCreate() {
		T model = null;
		try {
			Base.openTransaction();
			response().setActionType(ActionTypes.DELETE_CREATE);

			model = modelDataManager().findByModelID(params1st());
			if (model != null) {
				Map<String, Object> mapRequest = getRequestBody();
				Map<String, Object> item = new HashMap<String, Object>();
				T newModel = (T) modelClass.newInstance().fromMap(mapRequest);
				customOnDelete(model, mapRequest);
				item = customOnInsert(newModel, mapRequest);
				item.put("Old_Model_ID", mapRequest.get("Model_ID"));
				transformAsDataTableItem(item);
				response().setResponseBody(HttpResponses.ON_SUCCESS_UPDATE, item);
			} else {
				response().setResponseBody(HttpResponses.NO_DATA_FOUND);
			}
			Base.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			response().setResponseBody(e);
			Base.rollbackTransaction();
		}
		sendResponse();
	}

	// Override custom implementation
	@Override
	public T customInsertValidation(T item) throws Exception {

		item.validate();
		if (item.hasErrors()) {
			StringBuilder errorMessageSb = new StringBuilder();
			for (String errorMessage : item.errors().values()) {
				errorMessageSb.append(errorMessage);
			}
			throw new Exception(errorMessageSb.toString());
		}

		if (modelDataManager.isItemExist(item)) {
			String message = messages().getMessage(HttpResponses.ON_CREATE_REDUNDANT_DATA, item.toMap());
			throw new Exception(message);
		}
		return item;
	}

	@Override
	public CorePage customOnReadAll(PagingParams params) throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> customOnLoad(PagingParams params) throws Exception {
		// Fetches the page through the superclass getItems and converts the rows to maps.
		return super.getItems(params).toMaps();
	}

	@Override
	public Map<String, Object> customOnInsert(T item, Map<String, Object> mapRequest) throws Exception {
		// Validation throws before the insert; a false insert also throws, so the caller rolls
		// back.
		customInsertValidation(item);
		if (!item.insert()) {
			String message = messages().getMessage(HttpResponses.ON_FAILED_CREATE, item.toMap());
			throw new Exception(message);
		}
		return item.toMap();
	}

	@Override
	public Map<String, Object> customOnUpdate(T item, Map<String, Object> mapRequest) throws Exception {
		// Applies the request map, which also carries loggedInUsername, onto the loaded model
		// before saving.
		item.fromMap(mapRequest);
		if (!item.save()) {
			String message = messages().getMessage(HttpResponses.ON_FAILED_UPDATE, item.toMap());
			throw new Exception(message);
		}
		return item.toMap();
	}

	@Override
	public Map<String, Object> customOnDelete(T item, Map<String, Object> mapRequest) throws Exception {
		// Captured before the delete so the response carries the removed row's values; thaw undoes
		// the freeze ActiveJDBC puts on a deleted model.
		Map<String, Object> result = item.toMap();
		if (item.delete()) {
			item.thaw();
			return result;
		}

		String message = messages().getMessage(HttpResponses.ON_FAILED_DELETE, item.toMap());
		throw new Exception(message);
	}

	@Override
	public void initListOfValuesMappers(Map<String, LOVController<?>> mappers) {
	}

	@SuppressWarnings("unchecked")
	final private void initialization() {
		// Reads the concrete subclass's type arguments. If they can't be resolved, the model
		// class, data manager and child list stay null and errors are only printed.
		Type[] parameterizedTypes = ReflectionHelper.getParameterizedTypes(this);
		if (parameterizedTypes != null) {
			try {
				modelClass = (Class<T>) ReflectionHelper.getClass(parameterizedTypes[0]);
				modelDataManager = new ModelDataManager<T>(modelClass);
				listChildFieldName = new ArrayList<String>();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final private void initializeLOVDataManager() throws Exception {
		Map<String, List<Map<String, Object>>> mapLovItems = new HashMap<String, List<Map<String, Object>>>();

		// LOV config is mapped manually by subclasses
		Map<String, LOVController<?>> mapLovControllers = new HashMap<String, LOVController<?>>();
		initListOfValuesMappers(mapLovControllers);

		// Each mapper key serves both as the LOV items key and as a child field name for ordering.
		if (mapLovControllers != null && !mapLovControllers.isEmpty()) {
			for (Map.Entry<String, LOVController<?>> lovControllerMapper : mapLovControllers.entrySet()) {
				ICoreLOVController lovController = lovControllerMapper.getValue();
				List<Map<String, Object>> lovData = lovController.getListOfValue();
				mapLovItems.put(lovControllerMapper.getKey(), lovData);
				listChildFieldName.add(lovControllerMapper.getKey());
			}
		}
		lovDataManager = new LOVDataManager(mapLovItems);
	}
}
