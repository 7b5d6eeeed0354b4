/*
 * Serves a page view through the library's view controller, adding nothing of its own.
 */
package app.controllers;

import core.javalite.controllers.ViewController;

public class PageController extends ViewController {
}
