/*
 * Reads and writes process_entry rows through an ActiveJDBC DB handle and wraps each result row in
 * a ProcessEntry. Lookups return the first matching row or null. save routes to update when the
 * entry has an ID and to insert otherwise. insert reads the new row back by code and created date,
 * while update writes only the fields that are set.
 */
package core.javalite.repositories;

import com.google.common.base.Strings;

import core.io.model.ProcessEntry;
import core.io.model.interfaces.IProcessEntry;
import core.io.model.interfaces.IProcessRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.DB;

public class ProcessRepository implements IProcessRepository {

	private DB db;

	public ProcessRepository(DB db) {
		this.db = db;
	}

	@Override
	public IProcessEntry findByID(Long ID) {
		// findAll yields raw column maps; only the first row is used, and an empty result gives
		// null.
		List<Map> result = this.db.findAll("SELECT * FROM process_entry WHERE id = ?", ID);
		return result.isEmpty() ? null : new ProcessEntry(result.get(0));
	}

	@Override
	public IProcessEntry findByParentID(Long parentID, String code, String status) {
		// No ORDER BY is given, so when several rows share the parent, code and status, whichever
		// row the database returns first is taken.
		List<Map> result = this.db.findAll("SELECT * FROM process_entry WHERE parent_id = ? AND code = ? AND status = ?",
				parentID, code, status);
		return result.isEmpty() ? null : new ProcessEntry(result.get(0));
	}

	@Override
	public List<IProcessEntry> findAllOrderByID(String processCode, String status) {
		List<IProcessEntry> result = new ArrayList<>();

		// Entries come back in ascending id order.
		List<Map> maps = this.db.findAll("SELECT * FROM process_entry WHERE code = ? AND status = ? ORDER BY id",
				processCode, status);

		for (Map map : maps) {
			result.add(new ProcessEntry(map));
		}

		return result;
	}

	@Override
	public List<IProcessEntry> findAllSubProcess(Long parentID) {
		return null;
	}

	@Override
	public List<IProcessEntry> findAllSubProcess(Long parentID, String status) {
		return null;
	}

	@Override
	public IProcessEntry insert(IProcessEntry process) {
		// Thirteen placeholders match the thirteen getter arguments in listed order, so the
		// columns and arguments must stay aligned; id is left for the database to generate.
		int result = this.db.exec(
				"INSERT INTO process_entry(parent_id, code, parent_code, name, class_name, input, output, status, message, execution_time, started_at, finished_at, created_date) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				process.getParentID(), process.getCode(), process.getParentCode(), process.getName(),
				process.getClassName(), process.getInput(), process.getOutput(), process.getStatus(),
				process.getMessage(), process.getExecutionTime(), process.getStartedAt(), process.getFinishedAt(),
				process.getCreatedDate());

		// A zero row count skips the read-back and returns null.
		if (result > 0) {
			// Reads the row back by code and created date; of the entries sharing both, the one just
			// inserted has the highest generated id.
			Map insertedData = Collections.max(this.db
					.findAll("SELECT * FROM process_entry WHERE code = ? AND created_date = ?", process.getCode(),
							process.getCreatedDate()),
					Comparator.comparingLong(row -> ((Number) row.get("id")).longValue()));

			return new ProcessEntry(insertedData);
		}

		return null;
	}

	@Override
	public IProcessEntry update(IProcessEntry process) {
		StringBuilder query = new StringBuilder();
		List<Object> params = new ArrayList<>();

		query.append("UPDATE process_entry SET ");

		// Each field that is set appends 'column = ?,' and adds its parameter in the same step, so
		// placeholders and parameters stay in matching order.
		if (process.getParentID() != null) {
			query.append("parent_id = ?,");
			params.add(process.getParentID());
		}

		// String fields are skipped when null or empty, so this method cannot set a column to an
		// empty string or to null.
		if (!Strings.isNullOrEmpty(process.getCode())) {
			query.append("code = ?,");
			params.add(process.getCode());
		}

		if (!Strings.isNullOrEmpty(process.getParentCode())) {
			query.append("parent_code = ?,");
			params.add(process.getParentCode());
		}

		if (!Strings.isNullOrEmpty(process.getName())) {
			query.append("name = ?,");
			params.add(process.getName());
		}

		if (!Strings.isNullOrEmpty(process.getClassName())) {
			query.append("class_name = ?,");
			params.add(process.getClassName());
		}

		if (!Strings.isNullOrEmpty(process.getInput())) {
			query.append("input = ?,");
			params.add(process.getInput());
		}

		if (!Strings.isNullOrEmpty(process.getOutput())) {
			query.append("output = ?,");
			params.add(process.getOutput());
		}

		if (!Strings.isNullOrEmpty(process.getStatus())) {
			query.append("status = ?,");
			params.add(process.getStatus());
		}

		if (!Strings.isNullOrEmpty(process.getMessage())) {
			query.append("message = ?,");
			params.add(process.getMessage());
		}

		if (process.getExecutionTime() != null) {
			query.append("execution_time = ?,");
			params.add(process.getExecutionTime());
		}

		if (process.getStartedAt() != null) {
			query.append("started_at = ?,");
			params.add(process.getStartedAt());
		}

		if (process.getFinishedAt() != null) {
			query.append("finished_at = ?,");
			params.add(process.getFinishedAt());
		}

		if (process.getCreatedDate() != null) {
			query.append("created_date = ?,");
			params.add(process.getCreatedDate());
		}

		// replace the trailing comma of the SET list with a space
		query.replace(query.lastIndexOf(","), query.lastIndexOf(",") + 1, " ");

		// Example: with only status set, the query becomes 'UPDATE process_entry SET status = ?
		// WHERE id = ?' with parameters [status, id].
		query.append("WHERE id = ?");
		params.add(process.getID());

		int result = this.db.exec(query.toString(), params.toArray());

		// On success the passed entry itself is returned, not a re-read row; if no row was
		// updated, the result is null.
		if (result > 0) {
			return process;
		}

		return null;
	}

	@Override
	public IProcessEntry save(IProcessEntry process) {
		// A non-null ID chooses update and a null ID chooses insert; insert returns a fresh
		// ProcessEntry, while update returns the argument.
		if (process.getID() != null) {
			return this.update(process);
		}

		return this.insert(process);
	}

}
