package core.io.model;

import core.io.enums.ActionTypes;
import core.io.enums.JsonKeyExclusion;
import core.io.helper.JsonHelper;
import core.io.model.interfaces.IHttpResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Simple response controller
 */
public class CoreResponse {
	
	/**
	 * Default status code for success and error
	 */
	private static final Integer
			DEFAULT_SUCCESS_CODE = 200,
			DEFAULT_ERROR_CODE = 400;

	/**
	 * Joined with "|" by getActionType; when null or empty the body reports UNKNOWN instead.
	 */
	private ActionTypes[] actionTypes;
	private CoreMessage i18nMessages;
	private CoreDictionary i18nDictionary;
	private Logger logger;
	/**
	 * Holds a Map, a List of Maps or null; setMessage picks its i18n lookup from this runtime
	 * type.
	 */
	private Object data;
	private String[] i18nDictionaryKeys;
	private Object[] i18nVariableValues;
	/**
	 * Both start with fixed placeholder text from initialization, so a response built without a
	 * message or details still sends that text.
	 */
	private String message, details;
	/**
	 * Starts at 200, so a fresh response counts as OK until an error path changes it.
	 */
	private int statusCode;
	
	/**
	 * Creates a response without logging
	 * 
	 * @param classInstance class whose name is used for i18n lookups
	 */
	public CoreResponse(Class<?> classInstance) {
		// getName gives the fully qualified name, so i18n lookups use it rather than the simple
		// name.
		String className = classInstance.getName();
		initialization(className);
	}
	
	/**
	 * Creates a response that logs its body
	 * 
	 * @param classInstance class used for the logger
	 * @param className name used for i18n lookups
	 */
	public CoreResponse(Class<?> classInstance, String className) {
		// The i18n lookup name and the logger class are independent here; only this constructor
		// sets a logger, so only these responses log their body.
		initialization(className);
		logger = LoggerFactory.getLogger(classInstance);
	}

	public final CoreMessage i18nMessages() {
		return i18nMessages;
	}

	public final CoreDictionary i18nDictionary() {
		return i18nDictionary;
	}

	/**
	 * Sets data with Map object
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	/**
	 * Sets data with List object
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * Sets details
	 */
	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Sets action types
	 */
	public void setActionType(ActionTypes... actionTypes) {
		this.actionTypes = actionTypes;
	}
	
	/**
	 * Sets acceptable HTTP status code
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Sets multiple keys of dictionary
	 */
	public void setDictionaryKeys(String... i18nDictionaryKeys) {
		this.i18nDictionaryKeys = i18nDictionaryKeys;
	}

	/**
	 * Sets variable values
	 */
	public void setVariableValues(Object... i18nVariableValues) {
		this.i18nVariableValues = i18nVariableValues;
	}
	
	/**
	 * Sets message based on i18n key
	 * 
	 * @param i18nKey i18n locale keyname
	 */
	public void setMessage(String i18nKey) {
		// A null key keeps the current message, placeholder or earlier, but dictionary and
		// variable substitution below still run on it.
		if (i18nKey != null) {
			// Data must be set before this call for the message to be filled from it; every
			// setResponseBody overload with data calls setData first for that reason.
			if (data != null) {
				if (data instanceof List) {
					List<Map<String, Object>> listData = (List<Map<String, Object>>) data;
					message = i18nMessages.getMessage(i18nKey, listData);
				} else if (data instanceof Map) {
					Map<String, Object> mapData = (Map<String, Object>) data;
					message = i18nMessages.getMessage(i18nKey, mapData);
				}
			} else {
				message = i18nMessages.getMessage(i18nKey);
			}
		}
		
		// Dictionary conversion runs before variable substitution, so text inserted by the
		// dictionary can still hold variable keys to fill.
		if (i18nDictionaryKeys != null) {
			message = i18nDictionary.convertKeyToValue(message, i18nDictionaryKeys);
		} else {
			message = i18nDictionary.convertKeyToValue(message);
		}
		
		// Variable values stay on the instance, so they apply to every later setMessage call until
		// replaced.
		if (i18nVariableValues != null) {
			message = i18nMessages.convertDefaultKeyToValue(message, i18nVariableValues);
		}
	}

	/**
	 * Sets message with IHttpResponses
	 * 
	 * @param response Important IHttpResponses
	 *
	 */
	public void setMessage(IHttpResponses response) {
		setMessage(response.getI18nKey());
	}
	
	
	
	/********************************************
	 * Sets response body by i18n key
	 * 
	 * Important:
	 * - if no status code is given and the current one
	 *   is not success, used code is 200
	 *******************************************/
	
	/**
	 * Sets response body only with i18n key
	 * 
	 * @param i18nKey Important i18n locale keyname
	 */
	public void setResponseBody(String i18nKey) {
		setMessage(i18nKey);
		// Only replaces a non-2xx code; a custom success code such as 201 set earlier is kept.
		if (!isOK()) {
			setStatusCode(DEFAULT_SUCCESS_CODE);
		}
	}
	
	/**
	 * Sets response body with specific status code, message and i18n key
	 *
	 * @param i18nKey Important i18n locale keyname
	 * @param statusCode Important Specific status code to be sent to client
	 */
	public void setResponseBody(String i18nKey, int statusCode) {
		setMessage(i18nKey);
		// Status is set after the message, so the message lookup never depends on the status code.
		setStatusCode(statusCode);
	}
	
	/**
	 * Sets response body with i18n key and data
	 * 
	 * @param i18nKey Important i18n locale keyname
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(String i18nKey, Map<String, Object> data) {
		setData(data);
		setMessage(i18nKey);
		if (!isOK()) {
			setStatusCode(DEFAULT_SUCCESS_CODE);
		}
	}
	
	/**
	 * Sets response body with specific status code, i18n key and data
	 * 
	 * @param i18nKey Important i18n locale keyname
	 * @param statusCode Important Specific status code to be sent to client
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(String i18nKey, int statusCode, Map<String, Object> data) {
		setData(data);
		setMessage(i18nKey);
		setStatusCode(statusCode);
	}
	
	/**
	 * Sets response body with i18n key and data
	 * 
	 * @param i18nKey Important i18n locale keyname
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(String i18nKey, List<Map<String, Object>> data) {
		setData(data);
		setMessage(i18nKey);
		if (!isOK()) {
			setStatusCode(DEFAULT_SUCCESS_CODE);
		}
	}
	
	/**
	 * Sets response body with specific status code, i18n key and data
	 * 
	 * @param i18nKey Important i18n locale keyname
	 * @param statusCode Important Specific status code to be sent to client
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(String i18nKey, int statusCode, List<Map<String, Object>> data) {
		setData(data);
		setMessage(i18nKey);
		setStatusCode(statusCode);
	}
	

	/********************************************
	 * Sets response body by IHttpResponses
	 *******************************************/
	
	/**
	 * Sets response body with IHttpResponses
	 *
	 * @param response Important IHttpResponses
	 */
	public void setResponseBody(IHttpResponses response) {
		setMessage(response.getI18nKey());
		setStatusCode(response.getStatusCode());
	}
	
	/**
	 * Sets response body with IHttpResponses and data
	 *
	 * @param response Important IHttpResponses
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(IHttpResponses response, Map<String, Object> data) {
		setData(data);
		setMessage(response.getI18nKey());
		setStatusCode(response.getStatusCode());
	}
	
	/**
	 * Sets response body with IHttpResponses and data
	 *
	 * @param response Important IHttpResponses
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(IHttpResponses response, List<Map<String, Object>> data) {
		setData(data);
		setMessage(response.getI18nKey());
		setStatusCode(response.getStatusCode());
	}
	
	
	/********************************************
	 * Sets response body by Exception only
	 * 
	 * Important:
	 * - if status code is success then used code is 400,
	 *   otherwise, the current or given code is kept
	 * - it is for print error catched block
	 *******************************************/
	
	/**
	 * Sets full response body only with Exception
	 * 
	 * @param exception Important Exception instance
	 */
	public void setResponseBody(Exception exception) {
		// getMessage may return null, in which case the body's message is null and no i18n
		// conversion happens.
		message = exception.getMessage();
		// Only a 2xx code is raised to 400; an earlier error code such as 500 is kept.
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}

	/**
	 * Sets full response body only with Exception and data
	 * 
	 * @param exception Important Exception instance
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(Exception exception, Map<String, Object> data) {
		setData(data);
		message = exception.getMessage();
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}

	/**
	 * Sets full response body only with Exception and data
	 * 
	 * @param exception Important Exception instance
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(Exception exception, List<Map<String, Object>> data) {
		setData(data);
		message = exception.getMessage();
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}
	
	/**
	 * Sets full response body with specific status code and Exception
	 * 
	 * @param exception Important Exception instance
	 * @param statusCode Important Specific status code to be sent to client
	 */
	public void setResponseBody(Exception exception, int statusCode) {
		message = exception.getMessage();
		// A caller passing a success code here still ends with 400, e.g. 201 becomes 400, so an
		// exception response is never reported as OK.
		setStatusCode(statusCode);
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}
	
	/**
	 * Sets full response body with specific status code, Exception and data
	 * 
	 * @param exception Important Exception instance
	 * @param statusCode Important Specific status code to be sent to client
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(Exception exception, int statusCode, Map<String, Object> data) {
		setData(data);
		message = exception.getMessage();
		setStatusCode(statusCode);
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}

	/**
	 * Sets full response body with specific status code, Exception and data
	 * 
	 * @param exception Important Exception instance
	 * @param statusCode Important Specific status code to be sent to client
	 * @param data Important Additional data to be send to client
	 */
	public void setResponseBody(Exception exception, int statusCode, List<Map<String, Object>> data) {
		setData(data);
		message = exception.getMessage();
		setStatusCode(statusCode);
		if (isOK()) {
			setStatusCode(DEFAULT_ERROR_CODE);
		}
	}

	
	/******************* Response data and process info *******************/
	
	/**
	 * Gets response body including data information
	 * 
	 * @return String
	 */
	public String getResponseBody() {
		Map<String, Object> responseBody = new HashMap();

		// All four keys are always present, even when their values are null.
		responseBody.put(JsonKeyExclusion.DATA.toString(), data);
		responseBody.put(JsonKeyExclusion.MESSAGE.toString(), message);
		responseBody.put(JsonKeyExclusion.DETAILS.toString(), details);
		responseBody.put(JsonKeyExclusion.ACTION_TYPE.toString(), getActionType());
		
		String result = JsonHelper.toJson(responseBody);
		
		// Logged at info for 2xx and error otherwise, each time the body is built.
		if (logger != null) {
			if (this.isOK()) {
				logger.info(result);
			} else {
				logger.error(result);
			}
		}
		
		return result;
	}

	/**
	 * Gets response status code
	 * 
	 * @return int
	 */
	public int getResponseStatusCode() {
		return statusCode;
	}

	/**
	 * Gets response message
	 *
	 * @return String
	 */
	public String getResponseMessage() {
		return message;
	}

	/**
	 * Gets response data
	 * 
	 * @return Object
	 */
	public Object getResponseData() {
		return data;
	}

	/**
	 * Gets action type
	 * 
	 * @return String
	 */
	public String getActionType() {
		StringBuilder stringBuilder = new StringBuilder();
		
		if (actionTypes != null && actionTypes.length > 0) {
			for (ActionTypes actionType : actionTypes) {
				// Each type is followed by "|", and the trailing one is removed below, e.g. two
				// types A and B give "A|B".
				stringBuilder.append(actionType.toString() + "|");
			}

			// Safe only because the guard above ensures at least one type and so at least one
			// character.
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		} else {
			stringBuilder.append(ActionTypes.UNKNOWN.toString());
		}
		
		return stringBuilder.toString();
	}

	/**
	 * Gets status of response
	 * 
	 * @return boolean
	 */
	public boolean isOK() {
		// Only 200 to 299 inclusive count as success.
		return statusCode > 199 && statusCode < 300;
	}

	private void initialization(String className) {
		// Messages and dictionary use the fixed locale "id"/"ID" whatever the caller's locale.
		i18nMessages = new CoreMessage("id", "ID", className);
		i18nDictionary = new CoreDictionary("id", "ID", className);
		message = "Biasakeun tambahan message na jang, meh ka tingali masalah na, Okeh?";
		details = "Detil na mah bebas, nu penting mah rinci...";
		statusCode = DEFAULT_SUCCESS_CODE;
	}
	
}
