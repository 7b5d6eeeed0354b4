/*
 * Empty public class in the manager package; it declares no fields or methods.
 */
package core.io.manager;

public class DTODataManager {

}
