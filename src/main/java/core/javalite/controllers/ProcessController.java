/*
 * Runs the configured IProcess classes against a request body inside one database transaction, and
 * gives subclasses batch SQL helpers. register opens a new DB connection and hands it, with the
 * parsed body, to registerProcess. registerProcess builds one ProcessManager per class over a
 * shared ProcessRepository. register then commits, or rolls back on any exception, and in either
 * case closes the connection and sends the response. batchDelete and batchInsert build
 * parameterized statements and send them as JDBC batches through Base, logging the elapsed time,
 * and ProcessResponse tallies success and failure counts.
 */
package core.javalite.controllers;

import core.io.enums.ActionTypes;
import core.io.enums.HttpResponses;
import core.io.manager.ProcessManager;
import core.io.model.interfaces.IProcess;
import core.javalite.repositories.ProcessRepository;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.ColumnMetadata;
import org.javalite.activejdbc.DB;
import org.javalite.activejdbc.MetaModel;
import org.javalite.activejdbc.Model;
import org.javalite.activeweb.annotations.PUT;

public abstract class ProcessController extends CommonController {

	/**
	 * Set by the single-class constructor; when processes is non-null, registerProcess uses
	 * processes instead.
	 */
	private Class<? extends IProcess> process;
	private Class<? extends IProcess>[] processes;
	
	public ProcessController() {
	}
	
	public ProcessController(Class<? extends IProcess> process) {
		this.process = process;
	}
	
	/**
	 * Java picks the single-class overload for one argument, so this constructor fills processes
	 * only for zero or two or more classes.
	 */
	@SafeVarargs
	public ProcessController(Class<? extends IProcess>... processes) {
		this.processes = processes;
	}
	
	@PUT
	public final void register() {
		DB db = new DB();
		try{
			db.open();
			db.openTransaction();

			// The action type is set before the body is read, so it is already on the response if
			// reading or processing fails.
			response().setActionType(ActionTypes.PROCESS);
			
			Map<String, Object> mapRequest = getRequestBody();
			registerProcess(db, mapRequest);
			
			response().setResponseBody(HttpResponses.ON_SUCCESS);
			
			db.commitTransaction();
		}catch(Exception e){
			response().setResponseBody(e);
			// Rollback and close are guarded by hasConnection because open itself may have failed.
			if(db.hasConnection()){
				db.rollbackTransaction();
			}
		}finally{
			if(db.hasConnection()){
				db.close();
			}
		}
		sendResponse();
	}
	
	public final void registerProcess(DB db, Map<String, Object> mapRequest) throws Exception {
		ProcessRepository processRepository = new ProcessRepository(db);
		// The classes run in array order, each with its own ProcessManager but all sharing one
		// repository and so the caller's transaction; an exception from one skips the rest.
		for(Class<? extends IProcess> processClass : (processes != null) ? Arrays.asList(processes) : Arrays.asList(process)) {
			ProcessManager processManager = new ProcessManager(processRepository, processClass);
			processManager.registerProcess(mapRequest);
		}
	}
	
	/**
	 * ProcessResponse is an inner class, so it needs this controller as its enclosing instance,
	 * and this factory supplies one.
	 */
	public ProcessResponse initProcessResponseInstance(){
		return new ProcessResponse();
	}
	
	/**
	 * Uses Base, the connection attached to the current thread. A null or empty list sends no SQL
	 * but still logs a duration. Each item supplies one parameter per condition, in the order the
	 * conditions are given.
	 */
	public <T extends Model> void batchDelete(List<T> listItem, String tableName, String ... fieldConditions) throws SQLException{
		Instant begin = Instant.now();
		if(listItem != null && listItem.size() > 0){			
			String query = deleteQuery(tableName, fieldConditions);
			try(PreparedStatement ps = Base.startBatch(query)){
				for(T item : listItem){
					Base.addBatch(ps, valueAsParams(item, fieldConditions));
				}
				
				Base.executeBatch(ps);
			}
		}
		Instant end = Instant.now();
        Long delta = Duration.between(begin, end).toMillis() ;

        System.out.println("Deleting table " + tableName + " duration : " + millisToTimeFormat(delta));	
	}	
	
	/**
	 * The order of getColumnMetadata fixes both the placeholder order in insertQuery and the value
	 * order in valueAsParams; both iterate the same map, so each value matches its column.
	 */
	public <T extends Model> void batchInsert(List<T> listItem, MetaModel metamodel) throws SQLException{
		Instant begin = Instant.now();
		if(listItem != null && listItem.size() > 0){
            Map<String, ColumnMetadata> columns = metamodel.getColumnMetadata();
			try(PreparedStatement ps = Base.startBatch(insertQuery(columns, metamodel.getTableName()))){
				for(T item : listItem){
					Base.addBatch(ps, valueAsParams(item, columns));
				}
				
				Base.executeBatch(ps);
			}
		}	
		Instant end = Instant.now();
        Long delta = Duration.between(begin, end).toMillis();

        System.out.println("Insert table " + metamodel.getTableName() + " duration : " + millisToTimeFormat(delta));			
	}
	
	/**
	 * For example, 3,723,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds, so
	 * "01:02:03". Leftover milliseconds are dropped and hours do not wrap at 24.
	 */
	public String millisToTimeFormat(long millis) {

        String hms = String.format("%02d:%02d:%02d",
        		TimeUnit.MILLISECONDS.toHours(millis),
        		TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
        		TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return hms;
    }
	
	/**
	 * Joins the conditions with AND: table "orders" with "id" and "YEAR(created)" gives "DELETE
	 * FROM orders WHERE id = ? AND YEAR(created) = ?".
	 */
	private String deleteQuery(String tableName, String ... fieldConditions){
		StringBuilder sbQuery = new StringBuilder();
		String separator = "";
		
		sbQuery.append("DELETE FROM ");
		sbQuery.append(tableName);
		sbQuery.append(" WHERE ");
		
		for(String fieldCondition : fieldConditions){
			sbQuery.append(separator);
			sbQuery.append(fieldCondition);
			sbQuery.append(" = ?");
			
			separator = " AND ";
		}
		
		return sbQuery.toString();
	}
	
	/**
	 * For columns id and name of table t this yields "INSERT INTO t (id,name) VALUES (?,?)".
	 */
	private String insertQuery(Map<String, ColumnMetadata> columns, String tableName){
		StringBuilder sbQuery = new StringBuilder();
		StringBuilder sbParams = new StringBuilder();
		String separator = "";

        sbQuery.append("INSERT INTO ");
		sbQuery.append(tableName);
		sbQuery.append(" (");
		
		for (Map.Entry<String, ColumnMetadata> column : columns.entrySet()) {
			sbQuery.append(separator);
			sbQuery.append(column.getValue().getColumnName());
            
			sbParams.append(separator);
			sbParams.append("?");
            
			separator = ",";
		}
		
		sbQuery.append(") VALUES (");
		sbQuery.append(sbParams.toString());
		sbQuery.append(")");
		
		return sbQuery.toString();
	}

	private <T extends Model> Object[] valueAsParams(T item, String ... fields){
		String yearFunctionPattern = "YEAR\\(";
		List<Object> listParam = new ArrayList<Object>();
		
    	for(String field : fields){
    		Pattern r = Pattern.compile(yearFunctionPattern);
    		Matcher m = r.matcher(field);
    		// A condition containing "YEAR(" (case-sensitive) is read from the attribute between
    		// the first "(" and the first ")", so "YEAR(created)" binds item.get("created") while
    		// the SQL still applies YEAR to the column.
    		if (m.find( )) {
				int first = field.indexOf("(") + 1;
				int last = field.indexOf(")");
				
				if(first > 0 && last > 0){
					field = field.substring(first, last);
				}
    		}
    		listParam.add(item.get(field));
    	}
		
		return listParam.toArray(new Object[listParam.size()]);
	}
	
	private <T extends Model> Object[] valueAsParams(T item, Map<String, ColumnMetadata> columns){
		List<Object> listParam = new ArrayList<Object>();
		
    	for(Map.Entry<String, ColumnMetadata> column : columns.entrySet()){
    		listParam.add(item.get(column.getValue().getColumnName()));
    	}
		
		return listParam.toArray(new Object[listParam.size()]);
	}
	
	/**
	 * Tallies the outcome of a process run: addFailedId raises the failure count and records the
	 * id in one step, while the success count can be raised by one or overwritten with
	 * setTotalSuccessItem.
	 */
	public class ProcessResponse{
		private int totalFailedItem;
		private int totalSuccessItem;
		private List<String> listFailedId;
		
		ProcessResponse(){
			this.totalFailedItem = 0;
			this.totalSuccessItem = 0;
			this.listFailedId = new ArrayList<String>();
		}
		
		public void addSuccessCounter(){
			this.totalSuccessItem++;
		}
		
		/**
		 * The sum of both counters, so it also reflects any value set through setTotalSuccessItem.
		 */
		public int getTotalExecutedItem(){
			return this.totalFailedItem + this.totalSuccessItem;
		}
		
		public int getTotalFailedItem() {
			return totalFailedItem;
		}
		
		public int getTotalSuccessItem() {
			return totalSuccessItem;
		}
		public void setTotalSuccessItem(int totalSuccessItem) {
			this.totalSuccessItem = totalSuccessItem;
		}
		
		public List<String> getListFailedId() {
			return listFailedId;
		}
		
		public void addFailedId(String failedId){
			this.totalFailedItem++;
			this.listFailedId.add(failedId);
		}
		
		/**
		 * The failed ids joined with ", ", or an empty string when none failed.
		 */
		public String listFailedIdAsString(){
			StringBuilder sb = new StringBuilder();
			String separator = "";
			
			for(String failedId : listFailedId){
				sb.append(separator);
				sb.append(failedId);
				separator = ", ";
			}
			
			return sb.toString();
		}
		
	}
}
