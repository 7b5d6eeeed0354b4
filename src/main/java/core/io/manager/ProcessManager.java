/*
 * Creates processes of one configured class, gives each the shared repository, and runs them.
 * registerProcess only stores a new entry with the input serialized to JSON and a creation time.
 * executeProcess runs one process, and for a retry first loads the stored entry whose ID is under
 * "id" in the input. executeProcesses fetches the entries with the process's code and WAITING
 * status through findAllOrderByID and runs each one in turn, collecting their results.
 */
package core.io.manager;

import core.io.enums.ExecutionMethods;
import core.io.enums.ProcessStatus;
import core.io.helper.DateHelper;
import core.io.helper.JsonHelper;
import core.io.helper.MapHelper;
import core.io.model.interfaces.IProcess;
import core.io.model.interfaces.IProcessEntry;
import core.io.model.interfaces.IProcessManager;
import core.io.model.interfaces.IProcessRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessManager implements IProcessManager {
	
	private IProcessRepository processRepository;
	private Class<? extends IProcess> processClass;
	
	public ProcessManager(IProcessRepository processRepository, Class<? extends IProcess> processClass) {
		this.processRepository = processRepository;
		this.processClass = processClass;
	}
	
	@Override
	public IProcess initProcess(Class<? extends IProcess> classProcess) 
			throws InstantiationException, IllegalAccessException {
		// newInstance needs an accessible no-argument constructor, and it rethrows whatever that
		// constructor throws.
		IProcess process = classProcess.newInstance();
		process.setProcessRepository(processRepository);
		return process;
	}
	
	public void registerProcess(Map<String, Object> input) throws Exception {
		// The instance here only supplies a fresh entry to store; it is not run, so no repository
		// is attached.
		IProcess process = processClass.newInstance();
		IProcessEntry processEntry = process.getProcessEntry();
		processEntry.setInput(JsonHelper.toJson(input));
		processEntry.setCreatedDate(DateHelper.now());
		processRepository.insert(processEntry);
	}
	
	public Map<String, Object> executeProcess(Map<String, Object> input, boolean retriedProcess) 
			throws Exception {
		
		IProcess process = initProcess(processClass);
		process.setRetry(retriedProcess);
		if(retriedProcess) {
			
			// The ID must be stored as a Long; any other type fails this cast with a
			// ClassCastException.
			IProcessEntry processHistory = processRepository.findByID((Long) input.get("id"));
			if(processHistory != null) {
				process.setProcessEntry(processHistory);
			} else {
				throw new Exception("There is no process with ID : " + input.get("id"));
			}
		}
		
		return process.execute(input);
	}
	
	public List<Map<String, Object>> executeProcesses(Map<String, Object> input, 
			ExecutionMethods method) throws Exception {
		
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		switch(method){

		case QUEUE_FIFO:
			// A throwaway instance is created only to read the process code used to select the
			// stored entries.
			String processCode = processClass.newInstance().getProcessEntry().getCode();
			String status = ProcessStatus.WAITING.toString();
			List<IProcessEntry> listProcessEntry = processRepository.findAllOrderByID(processCode, status);
			
			for(IProcessEntry processEntry: listProcessEntry) {				
				IProcess process = initProcess(processClass);
				process.setProcessEntry(processEntry);
				// Without a given input each process runs with its own stored input
				Map<String, Object> processInput = input;
				if(processInput == null) {
					processInput = MapHelper.castToMap(JsonHelper.toMap(process.getProcessEntry().getInput()));
				}
				// Results are added in the order the repository returned the entries.
				result.add(process.execute(processInput));
			}
			break;
		// Any other execution method returns an empty list.
		default:
			break;
		}
		
		return result;
	}

}
