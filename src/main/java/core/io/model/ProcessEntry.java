/*
 * Holds one process record as plain fields, filled either through setters or from a row map keyed
 * by snake_case column names. The row constructor converts each value with small helpers that keep
 * null as null. toMap does the reverse with the same keys, so its result can be passed back to the
 * row constructor.
 */
package core.io.model;

import core.io.model.interfaces.IProcessEntry;

import java.sql.Date;
import java.sql.Time;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of the process_entry table.
 */
public class ProcessEntry implements IProcessEntry {

	/**
	 * Any field may be null; nothing here checks that a value is present.
	 */
	private Long id;
	private Long parentID;
	private String code;
	private String parentCode;
	private String name;
	private String className;
	private String input;
	private String output;
	private String status;
	private String message;
	private Time executionTime;
	private Date startedAt;
	private Date finishedAt;
	private Date createdDate;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public ProcessEntry() {
	}

	/**
	 * Takes a raw map so that rows of any map type can be passed.
	 */
	@SuppressWarnings("rawtypes")
	public ProcessEntry(Map row) {
		// A missing key and a null value both give null. A value of a type the helper does not
		// expect fails with a ClassCastException.
		id = toLong(row.get("id"));
		parentID = toLong(row.get("parent_id"));
		code = toText(row.get("code"));
		parentCode = toText(row.get("parent_code"));
		name = toText(row.get("name"));
		className = toText(row.get("class_name"));
		input = toText(row.get("input"));
		output = toText(row.get("output"));
		status = toText(row.get("status"));
		message = toText(row.get("message"));
		// The value is read as java.util.Date and rewrapped as java.sql.Time from its
		// milliseconds, so a Timestamp or Time column value both fit.
		java.util.Date time = (java.util.Date) row.get("execution_time");
		executionTime = time == null ? null : new Time(time.getTime());
		startedAt = toDate(row.get("started_at"));
		finishedAt = toDate(row.get("finished_at"));
		createdDate = toDate(row.get("created_date"));
	}

	private static Long toLong(Object value) {
		// Any Number works; for example, Integer 5 gives 5L, and BigDecimal 5.9 is truncated to
		// 5L.
		return value == null ? null : ((Number) value).longValue();
	}

	private static String toText(Object value) {
		// Uses toString, so a numeric column such as 12 becomes "12".
		return value == null ? null : value.toString();
	}

	private static Date toDate(Object value) {
		// The milliseconds are kept whole, so the time of day in the value is carried into the
		// java.sql.Date.
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	@Override
	public Map<String, Object> toMap() {
		// Returns a new map on each call. Null fields are still written as keys with null values.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("id", id);
		result.put("parent_id", parentID);
		result.put("code", code);
		result.put("parent_code", parentCode);
		result.put("name", name);
		result.put("class_name", className);
		result.put("input", input);
		result.put("output", output);
		result.put("status", status);
		result.put("message", message);
		result.put("execution_time", executionTime);
		result.put("started_at", startedAt);
		result.put("finished_at", finishedAt);
		result.put("created_date", createdDate);
		return result;
	}

	@Override
	public Long getID() {
		return id;
	}

	@Override
	public Long getParentID() {
		return parentID;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getParentCode() {
		return parentCode;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public String getInput() {
		return input;
	}

	@Override
	public String getOutput() {
		return output;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public Time getExecutionTime() {
		return executionTime;
	}

	@Override
	public Date getStartedAt() {
		return startedAt;
	}

	@Override
	public Date getFinishedAt() {
		return finishedAt;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public void setID(Long id) {
		this.id = id;
	}

	@Override
	public void setParentID(Long parentID) {
		this.parentID = parentID;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public void setInput(String input) {
		this.input = input;
	}

	@Override
	public void setOutput(String output) {
		this.output = output;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setExecutionTime(Time executionTime) {
		this.executionTime = executionTime;
	}

	@Override
	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}

	@Override
	public void setFinishedAt(Date finishedAt) {
		this.finishedAt = finishedAt;
	}

	@Override
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
