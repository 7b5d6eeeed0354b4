/*
 * Storage contract for IProcessEntry records: lookups by ID or by parent with code and status,
 * lists by code and status or of sub-entries, and insert, update and save.
 */
package core.io.model.interfaces;

import java.util.List;

public interface IProcessRepository {
	public IProcessEntry findByID(Long id);
	public IProcessEntry findByParentID(Long parentID, String code, String status);
	public List<IProcessEntry> findAllOrderByID(String processCode, String status);
	public List<IProcessEntry> findAllSubProcess(Long id);
	public List<IProcessEntry> findAllSubProcess(Long id, String code);
	
	public IProcessEntry insert(IProcessEntry processEntry);
	public IProcessEntry update(IProcessEntry processEntry);
	public IProcessEntry save(IProcessEntry processEntry);

}
