/*
 * An abstract base with no members beyond an empty public constructor.
 */
package core.javalite.repositories;

public abstract class CoreRepository {

	public CoreRepository() {

	}

}
