/*
 * Lets a controller report which ActiveJDBC Model class it works on.
 */
package core.javalite.controllers.interfaces;

import org.javalite.activejdbc.Model;

public interface ICoreModelController {

	Class<? extends Model> getModelClass();

}
