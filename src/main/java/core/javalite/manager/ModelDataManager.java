/*
 * Resolves an ActiveJDBC model's primary key columns once, then uses them to read key values from
 * row maps and to encode them into a Model_ID string. The same keys are used to find a record and
 * to detect whether a request changed its keys. attachModelID writes Model_ID as name=value pairs
 * joined by '&', and isPrimaryKeyValuesChanged parses that same format back. The key array is
 * fixed at construction and shared by every method.
 */
package core.javalite.manager;

import core.io.helper.MapHelper;
import core.io.helper.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.MetaModel;
import org.javalite.activejdbc.Model;
import org.javalite.activejdbc.ModelDelegate;

public class ModelDataManager<T extends Model> {

	private String[] primaryKeys;
	private Class<T> modelClass;

	public ModelDataManager(Class<T> clazz) {
		this.modelClass = clazz;
		MetaModel metamodel = ModelDelegate.metaModelOf(this.modelClass);
		primaryKeys = metamodel.getCompositeKeys();
		// Composite keys take precedence; without them the single id column is used, so the array
		// always has at least one entry.
		if (primaryKeys == null || primaryKeys.length == 0) {
			primaryKeys = new String[] { metamodel.getIdName() };
		}
	}

	public String[] primaryKeys() {
		return this.primaryKeys;
	}

	public Map<String, Object> getPrimaryKeyValues(Map<String, Object> item) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();

		for (int i = 0; i < primaryKeys.length; i++) {
			String primaryKeyName = this.primaryKeys[i];
			result.put(primaryKeyName, item.get(primaryKeyName));
		}

		return result;
	}

	public void attachModelID(Map<String, Object> item) throws Exception {
		StringBuilder itemPK = new StringBuilder();
		for (int i = 0; i < this.primaryKeys.length; i++) {
			String primaryKeyName = this.primaryKeys[i];
			Object primaryKeyValue = item.get(primaryKeyName);
			if (primaryKeyValue == null) {
				throw new Exception("PK name '" + primaryKeyName + "' doesn't exist , please include '"
						+ primaryKeyName + "' at your Item.");
			}
			// Example: keys a and b with values 1 and x give 'a=1&b=x'.
			itemPK.append(i == 0 ? "" : "&").append(primaryKeyName).append("=").append(primaryKeyValue);
		}
		item.put("Model_ID", itemPK.toString());
	}

	public T findByID(Map<String, Object> params) throws Exception {
		List<Object> listParam = new ArrayList<Object>();
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < this.primaryKeys.length; i++) {
			String primaryKeyName = this.primaryKeys[i];

			// Each value passes through ObjectHelper.transformObjectType before binding, and a
			// null result aborts the lookup with an exception.
			Object primaryKeyValue = ObjectHelper.transformObjectType(params.get(primaryKeyName));

			if (primaryKeyValue == null) {
				throw new Exception("PK name '" + primaryKeyName + "' doesn't exist , please include '" + primaryKeyName
						+ "' at your API Parameter.");
			}
			listParam.add(primaryKeyValue);
			// Builds a condition such as 'a = ? AND b = ? ', with parameters bound in the same key
			// order; findFirst yields the first match or null.
			query.append(i == 0 ? "" : " AND ").append(primaryKeyName).append(" = ? ");
		}
		return ModelDelegate.findFirst(this.modelClass, query.toString(), listParam.toArray());
	}

	public T findByModelID(Map<String, String> params) throws Exception {
		return this.findByID(MapHelper.castToMap(params));
	}

	public boolean isItemExist(T item) throws Exception {
		return this.findByID(item.toMap()) != null;
	}

	public boolean isPrimaryKeyValuesChanged(Map<String, Object> mapRequest) throws Exception {
		String modelId = (String) mapRequest.get("Model_ID");
		if (modelId != null) {
			// Pairs are split on '&' and then on '='. A key value containing either character
			// splits differently, and a pair without '=' throws ArrayIndexOutOfBoundsException.
			String[] listPrimaryKeyNameWithValue = modelId.split("&");
			for (String primaryKeyNameWithValue : listPrimaryKeyNameWithValue) {
				String[] primaryKeyNameAndValue = primaryKeyNameWithValue.split("=");
				String primaryKeyName = primaryKeyNameAndValue[0];
				String primaryKeyValue = primaryKeyNameAndValue[1];

				if (mapRequest.get(primaryKeyName) == null) {
					throw new Exception("Value for PK name '" + primaryKeyName + "' cannot be empty or null");
				} else {
					// Values are compared as strings, so Model_ID 'a=1' and a request value of 1L
					// count as unchanged; the first key that differs returns true.
					if (!mapRequest.get(primaryKeyName).toString().equals(primaryKeyValue)) {
						return true;
					}
				}
			}
		}
		// A missing Model_ID, or all keys matching, means the keys are unchanged.
		return false;
	}
}
