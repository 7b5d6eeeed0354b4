/*
 * Exposes the library's utility endpoints, the API list and DTO download among them, over the
 * controllers in app.controllers.
 */
package app.controllers;

import core.javalite.controllers.UtilityController;

public class ApiController extends UtilityController {

    public ApiController() {
        super("app.controllers");
    }
}
