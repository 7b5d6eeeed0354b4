/*
 * Exposes the item import process over HTTP. Registering through it queues a waiting entry that
 * the scheduled job runs later.
 */
package app.controllers;

import app.processes.ItemImportProcess;

import core.javalite.controllers.ProcessController;

public class ItemImportController extends ProcessController {

    public ItemImportController() {
        super(ItemImportProcess.class);
    }
}
