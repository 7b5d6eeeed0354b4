/*
 * Looks up localized labels in the dictionary resource bundle for one locale. A key is tried first
 * under a prefix taken from className, then under "default.", and "UNKNOWN" is returned if neither
 * exists. The convertKeyToValue methods replace key marks in a message with these labels, taking
 * the keys either from the message's own marks or from the arguments. Keys are used in order, and
 * each one fills the leftmost mark that remains.
 */
package core.io.model;

import core.io.enums.Core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreDictionary {

	private static final String dictionaryBundlePath = "i18n.dictionary.DictionaryBundle";
	
	private String className;
	private Locale locale;
	private ResourceBundle bundle;
	
	public CoreDictionary(String language, String country, String className) {
		this.className = className;
		locale = new Locale(language, country);
		// getBundle throws MissingResourceException when no bundle is found, so the constructor
		// fails.
		bundle = ResourceBundle.getBundle(dictionaryBundlePath, locale);
	}
	
	public String getDictionary(String key) {
		String result = "";
		String classSimpleName = "";
		try {
			// Example: "app.controllers.UserController" is cut to "app.controllers.User" and then
			// reduced to "User", giving the key "User.name" for "name". If className has no
			// "Controller" or is null, the exception leads to the default lookup.
			classSimpleName = className.substring(0, className.lastIndexOf("Controller"));
			// replaceFirst reads its first argument as a regex, so each dot there matches any
			// character.
			classSimpleName = classSimpleName.replaceFirst("app.controllers.", "");
			result = bundle.getString(classSimpleName + "."  + key);
		} catch (Exception e1) {
			try {
				result = bundle.getString("default." + key);
			} catch (Exception e2) {
				result = "UNKNOWN";
			}
		}
		System.out.println("Result : " + result);
		return result;
	}
	
	public String convertKeyToValue(String regexMessage) {
		if(regexMessage == null) {
			return regexMessage;
		}
		
		String result = regexMessage;
		List<String> listAttributeName = getAttributeNameByRegex(result);
		for(String attributeName: listAttributeName) {
			String itemValue = getDictionary(attributeName);
			
			// The label is substituted even when it is the "UNKNOWN" fallback.
			if(itemValue != null) {
				result = result.replaceFirst(Core.DICTIONARY_KEY_NAME_REGEX_MARK.toString(), itemValue);
			}
		}
		
		return result;
	}
	
	public String convertKeyToValue(String regexMessage, String... dictionaryKeys) {
		if(regexMessage == null) {
			return regexMessage;
		}
		
		String result = regexMessage;
		// Keys beyond the number of marks have no mark left to fill, so they leave the result
		// unchanged.
		for(String attributeName: dictionaryKeys) {
			String itemValue = getDictionary(attributeName);
			
			if(itemValue != null) {
				result = result.replaceFirst(Core.DICTIONARY_KEY_NAME_REGEX_MARK.toString(), itemValue);
			}
		}
		
		return result;
	}
	
	private List<String> getAttributeNameByRegex(String message) {
		List<String> result = new ArrayList<String>();
		Pattern pattern = Pattern.compile(Core.DICTIONARY_KEY_NAME_REGEX_MARK.toString());
	    Matcher matcher = pattern.matcher(message);
	    while (matcher.find()) {
	        // The mark pattern must define capture group 1, which holds the key name.
	        result.add(matcher.group(1));
	    }
	    return result;
	}
	
}
