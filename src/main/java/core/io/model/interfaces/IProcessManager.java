/*
 * Contract that creates an IProcess from its class; instantiation errors propagate.
 */
package core.io.model.interfaces;

public interface IProcessManager {
	public IProcess initProcess(Class<? extends IProcess> classProcess) throws InstantiationException, IllegalAccessException;
}
