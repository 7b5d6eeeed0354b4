/*
 * Contract for the stored record of one process run. It holds an ID and a code, each with a parent
 * counterpart, plus a name and class name, input and output as strings, status and message,
 * execution time as java.sql.Time, and start, finish and creation dates as java.sql.Date. Each
 * value has a getter and a setter, and toMap returns the record as a string-keyed map.
 */
package core.io.model.interfaces;

import java.sql.Date;
import java.sql.Time;
import java.util.Map;

public interface IProcessEntry {

	public Long getID();
	public Long getParentID();
	public String getCode();
	public String getParentCode();
	public String getName();
	public String getClassName();
	public String getInput();
	public String getOutput();
	public String getStatus();
	public String getMessage();
	public Time getExecutionTime();
	public Date getStartedAt();
	public Date getFinishedAt();
	public Date getCreatedDate();
	
	public void setID(Long id);
	public void setParentID(Long parentID);
	public void setCode(String code);
	public void setParentCode(String parentCode);
	public void setName(String name);
	public void setClassName(String className);
	public void setInput(String input);
	public void setOutput(String output);
	public void setStatus(String status);
	public void setMessage(String message);
	public void setExecutionTime(Time executionTime);
	public void setStartedAt(Date startedAt);
	public void setFinishedAt(Date finishedAt);
	public void setCreatedDate(Date createdDate);
	public Map<String, Object> toMap();
}
