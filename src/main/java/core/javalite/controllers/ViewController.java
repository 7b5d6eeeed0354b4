package core.javalite.controllers;

/**
 * Class to build MVC application through JavaLite and ActiveWeb Framework.
 */
public abstract class ViewController extends CommonController {

	@Override
	protected String getContentType() {
		return "text/html";
	}
}
