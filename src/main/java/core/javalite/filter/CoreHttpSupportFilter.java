package core.javalite.filter;

import core.io.model.CoreResponse;

import org.javalite.activeweb.controller_filters.HttpSupportFilter;

/**
 * Filter base that builds one CoreResponse per request thread and writes it out on demand.
 */
public abstract class CoreHttpSupportFilter extends HttpSupportFilter {
	private final ThreadLocal<CoreResponse> responseContent = ThreadLocal.withInitial(() -> new CoreResponse(this.getClass()));

	public final CoreResponse response() {
		return this.responseContent.get();
	}
	
	/**
	 * Writes the accumulated body and status code; call after the response is filled in.
	 */
	public final void sendResponse() {
		this.respond(response().getResponseBody()).status(response().getResponseStatusCode());
		this.responseContent.remove();
	}
}
