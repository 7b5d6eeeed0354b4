/*
 * Turns a controller exception into the thread's CoreResponse, logs it, sets it as the body and
 * sends it.
 */
package core.javalite.filter.implementations;

import core.javalite.filter.CoreHttpSupportFilter;

import org.codehaus.jackson.JsonParseException;

public class CatchAllFilter extends CoreHttpSupportFilter {
	
	@Override
	public void onException(Exception e) {
		// Only a direct JsonParseException cause adds the details text.
		if (e.getCause() instanceof JsonParseException) {
			String details = "Failed to parse some JSON..";
			response().setDetails(details);
		}
		this.logError(e);
		response().setResponseBody(e);
		// sendResponse also clears this thread's response.
		this.sendResponse();
	}
}
