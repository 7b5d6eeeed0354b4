/*
 * Contract for a runnable process: execute turns an input map into an output map and may throw. It
 * exposes sub-processes, a response and i18n messages and dictionary, and is given its entry, head
 * entry, repository and retry flag through setters.
 */
package core.io.model.interfaces;

import core.io.model.CoreDictionary;
import core.io.model.CoreMessage;
import core.io.model.CoreResponse;

import java.util.Map;

public interface IProcess {
	public IProcess[] subprocess();
	public CoreResponse response();
	public CoreMessage i18nMessages();
	public CoreDictionary i18nDictionary();
	public IProcessEntry getProcessEntry();
	public IProcessEntry getHeadProcessEntry();
	public IProcessRepository getProcessRepository();
	
	public void setProcessEntry(IProcessEntry processEntry);
	public void setHeadProcessEntry(IProcessEntry headProcessEntry);
	public void setProcessRepository(IProcessRepository processRepository);
	public void setRetry(boolean retry);
	
	public Map<String, Object> execute(Map<String, Object> input) throws Exception;
}
