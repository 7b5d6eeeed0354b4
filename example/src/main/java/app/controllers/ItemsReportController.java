/*
 * Feeds the items.jrxml report from every item row, ordered by id. The inherited endpoints answer
 * this data as JSON or render it as a PDF, XLS, XLSX or text file.
 */
package app.controllers;

import app.models.Item;

import core.javalite.controllers.ReportController;

import java.util.HashMap;
import java.util.Map;

public class ItemsReportController extends ReportController {

    public ItemsReportController() {
        super("reports/items.jrxml");
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();
        // Each row becomes a plain map under the key items.
        data.put("items", Item.findAll().orderBy("id").toMaps());
        return data;
    }
}
