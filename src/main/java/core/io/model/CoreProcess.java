package core.io.model;

import core.io.enums.HttpResponses;
import core.io.enums.ProcessStatus;
import core.io.helper.DateHelper;
import core.io.helper.JsonHelper;
import core.io.helper.MapHelper;
import core.io.helper.ReflectionHelper;
import core.io.model.interfaces.IProcess;
import core.io.model.interfaces.IProcessEntry;
import core.io.model.interfaces.IProcessIdentity;
import core.io.model.interfaces.IProcessRepository;

import java.lang.reflect.Type;
import java.sql.Time;
import java.util.Map;

/**
 * Base for processes. T is the entry class, which initialization creates by reflection.
 */
public abstract class CoreProcess<T extends IProcessEntry> implements IProcess {

	private IProcessEntry headProcessEntry;
	private IProcessEntry processEntry;
	private IProcessRepository processRepository;
	private CoreResponse responseContent;
	private boolean retry;
	
	public CoreProcess(IProcessIdentity processIdentity) {
		responseContent = new CoreResponse(this.getClass());
		initialization(processIdentity);
	}
	
	/**
	 * A subprocess shares the repository, and the current entry becomes its head. This lets its
	 * execute find an earlier WAITING child entry under that head.
	 */
	public IProcess initSubprocess(Class<? extends IProcess> classProcess) 
			throws InstantiationException, IllegalAccessException {
		
		IProcess result = classProcess.newInstance();
		result.setProcessRepository(processRepository);
		result.setHeadProcessEntry(processEntry);
		
		return result;
	}
	
	@Override
	public final CoreResponse response() {
		return responseContent;
	}
	
	@Override
	public final CoreMessage i18nMessages() {
		return responseContent.i18nMessages();
	}
	
	@Override
	public final CoreDictionary i18nDictionary() {
		return responseContent.i18nDictionary();
	}
	
	/**
	 * --- Process Execution Flow ---
	 * checkHeadProcess (Status == Success -> Dont run the process again)
	 * onStart
	 * onProcess
	 * onSuccessProcess or onErrorProcess
	 * onFinish
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final Map<String, Object> execute(Map<String, Object> input) throws Exception {
		// Flow: resolve head, reuse or save the entry, check the head, run the hooks, then parse
		// the response body back into a map.
		String output = "";
		
		// A process without a parent is its own head.
		if(headProcessEntry == null) {
			headProcessEntry = processEntry;
		}
		
		// A stored head has its WAITING child of this code reused, so a rerun continues that entry
		// instead of making a new one.
		if(headProcessEntry.getID() != null) {
			IProcessEntry registeredProcessEntry = processRepository.findByParentID(headProcessEntry.getID(), 
					processEntry.getCode(), ProcessStatus.WAITING.toString());
			if(registeredProcessEntry != null) {
				processEntry = registeredProcessEntry;
			}
		}
		
		// An unsaved entry is saved first so it has an ID. The entry save returns replaces it.
		if(processEntry.getID() == null) {
			processEntry.setCreatedDate(DateHelper.now());
			processEntry = processRepository.save(processEntry);
		}
		
		// For a process that is its own head, this keeps the check below from throwing on retry.
		// An ERROR head that is a different entry still throws.
		if(retry && ProcessStatus.ERROR.toString().equals(processEntry.getStatus())) {
			processEntry.setStatus(ProcessStatus.INPROGRESS.toString());
		}
		
		if(validateHeadProcessEntry(headProcessEntry)) {
			try {
				onStart(processEntry);
				onProcess(input);
				onSuccessProcess();
			} catch (Exception e) {
				onErrorProcess(e);
				// onErrorProcess only sets fields. The onFinish update stores them before the
				// exception propagates.
				throw e;
			} finally {
				// Runs after both success and error, and is the only update that stores output and
				// status.
				onFinish(processEntry);
			}
			
			output = responseContent.getResponseBody();
		}
		else {
			// A finished entry answers its stored data in the body a run gives
			responseContent.setResponseBody(HttpResponses.ON_SUCCESS, MapHelper.castToMap(JsonHelper.toMap(processEntry.getOutput())));
			output = responseContent.getResponseBody();
		}
		
		return MapHelper.castToMap(JsonHelper.toMap(output));
	}
	
	@Override
	public final IProcessEntry getProcessEntry() {
		return processEntry;
	}
	
	@Override
	public final void setProcessEntry(IProcessEntry processEntry) {
		this.processEntry = processEntry;
	}
	
	@Override
	public final IProcessEntry getHeadProcessEntry() {
		return headProcessEntry;
	}
	
	@Override
	public final void setHeadProcessEntry(IProcessEntry headProcessEntry) {
		this.headProcessEntry = headProcessEntry;
	}
	
	@Override
	public final IProcessRepository getProcessRepository() {
		return processRepository;
	}
	
	@Override
	public final void setProcessRepository(IProcessRepository processRepository) {
		this.processRepository = processRepository;
	}
	
	public final boolean isRetry() {
		return retry;
	}

	@Override
	public final void setRetry(boolean retry) {
		this.retry = retry;
	}

	private void initialization(IProcessIdentity processIdentity) {
		Type[] parameterizedTypes = ReflectionHelper.getParameterizedTypes(this);
		
		if(parameterizedTypes != null) {
			try {
				// The first type argument must be a concrete entry class with a no-argument
				// constructor. On failure only the stack trace is printed and processEntry stays
				// null, so execute fails later.
				processEntry = (IProcessEntry) ReflectionHelper.getClass(parameterizedTypes[0]).newInstance();
				processEntry.setCode(processIdentity.getProcessCode());
				processEntry.setName(processIdentity.getProcessName());
				processEntry.setClassName(this.getClass().getName());
				processEntry.setStatus(ProcessStatus.WAITING.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void onProcess(Map<String, Object> input) throws Exception;
	
	/**
	 * Returned "true" if process can be executed / processed. Otherwise returned "false".
	 */
	private boolean validateHeadProcessEntry(IProcessEntry processEntry) throws Exception {
		// Receives the head entry, not necessarily this process's own entry. Its status must not
		// be null. SUCCESS skips the run and ERROR throws.
		String processStatus = processEntry.getStatus();
		if(processStatus.equals(ProcessStatus.SUCCESS.toString())) {
			return false;
		}
		else if(processStatus.equals(ProcessStatus.ERROR.toString())) {
			 //TODO throw, what kind of exception?
			throw new Exception();
		}
		
		return true;
	}
	
	private void onStart(IProcessEntry process) {
		process.setStartedAt(DateHelper.now());
		process.setStatus(ProcessStatus.INPROGRESS.toString());
		processRepository.update(process);
	}
	
	private void onSuccessProcess() {
		// On success the response data is stored as JSON, together with the response message.
		String data = JsonHelper.toJson(responseContent.getResponseData());
		processEntry.setOutput(data);
		processEntry.setMessage(responseContent.getResponseMessage());
		processEntry.setStatus(ProcessStatus.SUCCESS.toString());
	}
	
	private void onErrorProcess(Exception e) {
		String data = JsonHelper.toJson(responseContent.getResponseData());
		processEntry.setOutput(data);
		processEntry.setMessage(e.getMessage());
		processEntry.setStatus(ProcessStatus.ERROR.toString());
	}
	
	private void onFinish(IProcessEntry process) {
		process.setFinishedAt(DateHelper.now());
		// The duration is stored as a Time of that many milliseconds. For example, a 2500 ms run
		// gives Time(2500).
		process.setExecutionTime(new Time(process.getFinishedAt().getTime() - process.getStartedAt().getTime()));
		processRepository.update(process);
	}
}
