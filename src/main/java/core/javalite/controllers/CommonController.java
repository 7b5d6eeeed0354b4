/*
 * Base for controllers that hold one CoreResponse per instance, created for the concrete class,
 * and expose its messages and dictionary. getRequestBody parses the JSON body into a map and adds
 * the caller's name. sendResponse writes the stored body with the stored status.
 */
package core.javalite.controllers;

import com.google.common.base.Strings;

import core.io.helper.JsonHelper;
import core.io.helper.MapHelper;
import core.io.helper.TokenHelper;
import core.io.model.CoreDictionary;
import core.io.model.CoreMessage;
import core.io.model.CoreResponse;

import io.jsonwebtoken.Claims;

import java.util.HashMap;
import java.util.Map;

import org.javalite.activeweb.AppController;
import org.javalite.common.Util;

public abstract class CommonController extends AppController {

	private CoreResponse responseContent;

	public CommonController() {
		this.responseContent = new CoreResponse(this.getClass());
	}

	public final CoreResponse response() {
		return this.responseContent;
	}

	public final CoreMessage messages() {
		return this.responseContent.i18nMessages();
	}

	public final CoreDictionary dictionary() {
		return this.responseContent.i18nDictionary();
	}

	@SuppressWarnings("unchecked")
	final public Map<String, Object> getRequestBody() throws Exception {
		Map<String, Object> mapRequest = new HashMap<String, Object>();
		// An empty body yields an empty map.
		String request = Util.read(getRequestInputStream());
		if (!Strings.isNullOrEmpty(request)) {
			mapRequest = MapHelper.castToMap(JsonHelper.toMap(request));
		}

		// Without an authorization header the user is "Anonymous"; otherwise the parsed token's
		// subject is used.
		String username = "Anonymous";
		String header = header("authorization");
		if (!Strings.isNullOrEmpty(header)) {
			Claims claims = TokenHelper.parseTokenFromHeader(header);
			username = claims.getSubject();
		}
		
		mapRequest.put("loggedInUsername", username);
		return mapRequest;
	}

	final public void sendResponse() {
		// Sends whatever body and status code were stored, so response() must be filled first.
		respond(response().getResponseBody()).status(response().getResponseStatusCode());
	}

	public void index() {
		render().noLayout();
	}

	protected String getContentType() {
		return JsonHelper.JSON;
	}

	protected String getLayout() {
		return null;
	}
}
