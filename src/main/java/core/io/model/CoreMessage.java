/*
 * Builds localized messages from the message resource bundle. A key is tried first under a prefix
 * taken from className, then under "default.", and otherwise the message is "UNKNOWN". The
 * overloads then fill the message's value marks in one of three ways: by attribute name from one
 * map, one line per map from a list, or in order from an array of strings and integers. The
 * IHttpResponses overloads only turn the condition into its i18n key first.
 */
package core.io.model;

import core.io.enums.Core;
import core.io.model.interfaces.IHttpResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreMessage {

	private static final String messageBundlePath = "i18n.message.MessagesBundle";
	
	private String className;
	private Locale locale;
	private ResourceBundle bundle;
	
	public CoreMessage(String language, String country, String className) {
		this.className = className;
		locale = new Locale(language, country);
		bundle = ResourceBundle.getBundle(messageBundlePath, locale);
	}
	
	public String getMessage(String key) {
		String result = "";
		String classSimpleName = "";
		try {
			// Example: "app.controllers.UserController" becomes "User", so the key "title" is
			// looked up as "User.title".
			classSimpleName = className.substring(0, className.lastIndexOf("Controller"));
			classSimpleName = classSimpleName.replaceFirst("app.controllers.", "");
			result = bundle.getString(classSimpleName + "."  + key);
		} catch (Exception e) {
			try {
				result = bundle.getString("default." + key);
			} catch (Exception e2) {
				result = "UNKNOWN";
			}
		}
		System.out.println("Result : " + result);
		return result;
	}
	
	public String getMessage(String key, Map<String, Object> item) {
		String messageFromBundle = getMessage(key);
		
		return convertKeyToValue(messageFromBundle, item);
	}
	
	public String getMessage(String key, List<Map<String, Object>> items) {
		String messageFromBundle = getMessage(key);		
		
		return convertKeyToValue(messageFromBundle, items);
	}
	
	public String getMessage(String key, Object[] items) {
		String messageFromBundle = getMessage(key);		
		
		return convertDefaultKeyToValue(messageFromBundle, items);
	}
	
	public String getMessage(IHttpResponses condition) {
		return getMessage(condition.getI18nKey());
	}
	
	public String getMessage(IHttpResponses condition, Map<String, Object> item) {
		return getMessage(condition.getI18nKey(), item);
	}
	
	public String getMessage(IHttpResponses condition, List<Map<String, Object>> items) {
		return getMessage(condition.getI18nKey(), items);
	}
	
	public String convertDefaultKeyToValue(String regexMessage, Object[] items) {
		if(regexMessage == null) {
			return regexMessage;
		}
		
		String result = regexMessage;
		
		// Each String or Integer fills the leftmost remaining mark. Nulls and other types are
		// skipped without using up a mark. quoteReplacement keeps any "$" or "\" in the value as
		// literal text.
		for(Object item: items) {
			if(item != null && (item instanceof String || item instanceof Integer)) {
				result = result.replaceFirst(Core.DATA_VALUE_NAME_REGEX_MARK.toString(), Matcher.quoteReplacement(item.toString()));
			}
		}
	    
		return result;
	}
	
	public String convertKeyToValue(String regexMessage, Map<String, Object> item) {
		if(regexMessage == null) {
			return regexMessage;
		}
		
		String result = regexMessage;
		List<String> listAttributeName = getAttributeNameByRegex(result);
		for(String attributeName: listAttributeName) {
			Object itemValue = item.get(attributeName);
			
			if(itemValue != null) {
				// Literal replacement fills every occurrence of the same attribute at once.
				// Attributes that are missing or null in the item stay as written.
				result = result.replace("${" + attributeName + "}", itemValue.toString());
			}
		}
		
		return result;
	}
	
	public String convertKeyToValue(String regexMessage, List<Map<String, Object>> items) {
		if(regexMessage == null) {
			return regexMessage;
		}
		
		// An empty list returns the message unfilled. Otherwise each item appends its own line to
		// an initially empty result.
		String result = items.isEmpty() ? regexMessage : "";
		List<String> listAttributeName = getAttributeNameByRegex(regexMessage);
		
		for(Map<String, Object> item: items) {
			// Each item fills its own copy of the message; a message without values is given once
			String itemMessage = (listAttributeName.isEmpty() && !result.isEmpty()) ? "" : convertKeyToValue(regexMessage, item);
			
			result = result + itemMessage + System.lineSeparator();
		}
	    
		return result;
	}
	
	private List<String> getAttributeNameByRegex(String message) {
		List<String> result = new ArrayList<String>();
		Pattern pattern = Pattern.compile(Core.DATA_VALUE_NAME_REGEX_MARK.toString());
	    Matcher matcher = pattern.matcher(message);
	    while (matcher.find()) {
	        // Group 1 is the attribute name looked up in each item.
	        result.add(matcher.group(1));
	    }
	    return result;
	}
	
}
