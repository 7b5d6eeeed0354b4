/*
 * Runs every waiting entry of one process class inside a single database transaction opened from
 * dbProperties. The entries commit together. Any exception rolls back the whole batch and is
 * rethrown as a JobExecutionException, and an open connection is closed in every case.
 */
package core.io.model;

import core.io.enums.ExecutionMethods;
import core.io.manager.ProcessManager;
import core.io.model.interfaces.IProcess;
import core.javalite.repositories.ProcessRepository;

import java.util.Map;

import org.javalite.activejdbc.DB;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job that runs the waiting entries of the given process class in FIFO order.
 */
public class CoreJob implements Job {

	private Class<? extends IProcess> process;
	
	private Map<String, String> dbProperties;
	
	public CoreJob(Class<? extends IProcess> process) {
		this.process = process;
	}
	
	public Map<String, String> getDbProperties() {
		return dbProperties;
	}

	/**
	 * Must be called before execute. Otherwise the lookups below throw inside the try and the job
	 * fails.
	 */
	public void setDbProperties(Map<String, String> dbProperties) {
		this.dbProperties = dbProperties;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		DB db = new DB();
		
		try {
			// Expects the keys "driver", "url", "userName" and "password".
			db.open(dbProperties.get("driver"), dbProperties.get("url"), dbProperties.get("userName"), dbProperties.get("password"));
			db.openTransaction();
			ProcessRepository processRepository = new ProcessRepository(db);
			ProcessManager processManager = new ProcessManager(processRepository, process);
			// A null input makes each process run with its own stored input.
			processManager.executeProcesses(null, ExecutionMethods.QUEUE_FIFO);
			db.commitTransaction();
		}
		catch (Exception e) {
			// The check covers failures in db.open, where there is no connection to roll back.
			if(db.hasConnection()) {
				db.rollbackTransaction();
			}
			throw new JobExecutionException(e);
		}
		finally {
			if(db.hasConnection()) {
				db.close();
			}
		}
	}
}
