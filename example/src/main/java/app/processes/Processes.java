/*
 * Names the application's processes for the library: each constant gives its enum name as the
 * process code and a readable name.
 */
package app.processes;

import core.io.model.interfaces.IProcessIdentity;

public enum Processes implements IProcessIdentity {
    ITEM_IMPORT("Item import");

    private final String processName;

    Processes(String processName) {
        this.processName = processName;
    }

    @Override
    public String getProcessCode() {
        // The code is the constant name, so ITEM_IMPORT is what process_entry stores in its code
        // column.
        return name();
    }

    @Override
    public String getProcessName() {
        return processName;
    }
}
