package app.controllers;

import core.io.helper.JsonHelper;
import core.io.helper.TokenHelper;
import core.javalite.controllers.CommonController;

import org.javalite.activeweb.annotations.POST;

/**
 * Stand-in for the host application's sign-in: issues a bearer token for the given subject
 * without checking any credential.
 */
public class TokensController extends CommonController {

    @POST
    @Override
    public void index() {
        // The answer holds token_type Bearer and an access_token that requests send back in
        // Authorization.
        respond(JsonHelper.toJson(TokenHelper.createTokenObj(param("subject"))));
    }
}
