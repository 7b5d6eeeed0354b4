/*
 * Runs under the ITEM_IMPORT identity. onProcess casts the input's items entry to a list of maps,
 * turns each into an Item with fromMap and inserts it. It then sets a success response holding a
 * count map.
 */
package app.processes;

import app.models.Item;

import core.io.enums.HttpResponses;
import core.io.model.CoreProcess;
import core.io.model.ProcessEntry;
import core.io.model.interfaces.IProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserts the items of its input and answers how many.
 */
public class ItemImportProcess extends CoreProcess<ProcessEntry> {

    public ItemImportProcess() {
        super(Processes.ITEM_IMPORT);
    }

    @Override
    public IProcess[] subprocess() {
        return new IProcess[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onProcess(Map<String, Object> input) throws Exception {
        // An empty list inserts nothing and reports 0.
        List<Map<String, Object>> items = (List<Map<String, Object>>) input.get("items");
        for (Map<String, Object> item : items) {
            // insert() always issues an INSERT, so an id already in the table makes the run fail;
            // the process tests rely on this to get entries in Error.
            new Item().fromMap(item).insert();
        }
        Map<String, Object> output = new HashMap<>();
        output.put("inserted", items.size());
        // Example: two items in gives the body {inserted: 2}.
        response().setResponseBody(HttpResponses.ON_SUCCESS, output);
    }
}
