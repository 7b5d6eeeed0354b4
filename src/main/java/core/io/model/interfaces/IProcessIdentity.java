/*
 * Contract exposing a process's code and name as strings.
 */
package core.io.model.interfaces;

public interface IProcessIdentity {
	public String getProcessCode();
	public String getProcessName();
}
