/*
 * Sets the filters around controller actions: a per-request database connection for every
 * controller except the item import controller, then a catch-all filter for all of them.
 */
package app.config;

import app.controllers.ItemImportController;

import core.javalite.filter.implementations.CatchAllFilter;

import org.javalite.activeweb.AbstractControllerConfig;
import org.javalite.activeweb.AppContext;
import org.javalite.activeweb.controller_filters.DBConnectionFilter;

public class AppControllerConfig extends AbstractControllerConfig {

    @Override
    public void init(AppContext context) {
        // The process controller opens its own connection.
        addGlobalFilters(new DBConnectionFilter()).exceptFor(ItemImportController.class);
        // The integration test expects an exception thrown by an action to come back through this
        // filter as a 400 JSON answer.
        addGlobalFilters(new CatchAllFilter());
    }
}
