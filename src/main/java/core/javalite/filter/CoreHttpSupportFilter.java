package core.javalite.filter;

import core.io.model.CoreResponse;

import org.javalite.activeweb.controller_filters.HttpSupportFilter;

/**
 * Filter base that builds one CoreResponse per instance and writes it out on demand.
 */
public abstract class CoreHttpSupportFilter extends HttpSupportFilter {
	private CoreResponse responseContent;
	{
		this.responseContent = new CoreResponse(this.getClass());
	}

	public final CoreResponse response() {
		return this.responseContent;
	}
	
	/**
	 * Writes the accumulated body and status code; call after the response is filled in.
	 */
	public final void sendResponse() {
		this.respond(response().getResponseBody()).status(response().getResponseStatusCode());
	}
}
