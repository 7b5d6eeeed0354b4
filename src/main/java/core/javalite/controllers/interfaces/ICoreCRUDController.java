/*
 * Declares five parameterless actions: create, read, readAll, update and delete.
 */
package core.javalite.controllers.interfaces;

public interface ICoreCRUDController<T> {
	
	public void create();

	public void read();

	public void readAll();

	public void update();

	public void delete();

}
