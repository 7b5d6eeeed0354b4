/*
 * Holds no state or behavior, only a public no-argument constructor.
 */
package core.javalite.manager;

public class DTOModelDataManager {

	public DTOModelDataManager() {

	}
	
	
}
