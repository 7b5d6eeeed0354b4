/*
 * Adds lookup values to one item map in place. Each entry of the lookup map names an item field
 * and holds a list of options. When the item's value for that field matches an option's "key", the
 * entries of that option's "values" map are copied into the item, each under its own name joined
 * by an underscore to the field name.
 */
package core.io.manager;

import core.io.helper.ObjectHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LOVDataManager {
	
	private Map<String, List<Map<String, Object>>> mapLovItems;
	
	public LOVDataManager(Map<String, List<Map<String, Object>>> mapLovItems) throws Exception {
		// A null argument leaves an empty map, so attachLOVValue then adds nothing.
		this.mapLovItems = new HashMap<String, List<Map<String, Object>>>();
		if(mapLovItems != null) {
			this.mapLovItems = mapLovItems;
		}
	}
	
	public void attachLOVValue(Map<String, Object> item) throws Exception {
		for(Map.Entry<String, List<Map<String, Object>>> lovMapper: mapLovItems.entrySet()) {
			Object itemValue = item.get(lovMapper.getKey());
			
			// Fields that are absent from the item, or null in it, are skipped.
			if(itemValue != null) {
				List<Map<String, Object>> lovListData = lovMapper.getValue();
				
				for(Map<String, Object> lovData: lovListData) {
					Object lovKey = lovData.get("key");
					if(lovKey != null && ObjectHelper.isSameValue(itemValue, lovKey)) {
						Map<String, Object> lovValue = (Map<String, Object>) lovData.get("values");
						Map<String, Object> lovResult = new HashMap<String, Object>();
						for(Map.Entry<String, Object> lovValueEntry: lovValue.entrySet()) {
							// Example: field "status" whose matching option has values {label:
							// "Open"} puts "label_status" = "Open" into the item.
							lovResult.put(lovValueEntry.getKey() + "_" + lovMapper.getKey(), lovValueEntry.getValue());
						}
						item.putAll(lovResult);
						// Only the first matching option of each list is applied.
						break;
					}
				}
			}
		}
	}
	
	public Map<String, List<Map<String, Object>>> mapLovItems() {
		return mapLovItems;
	}

}
