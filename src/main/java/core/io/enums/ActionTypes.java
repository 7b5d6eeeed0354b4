/*
 * Enumerates kinds of action, each with a display label that toString returns, e.g. READ_BY_ID
 * prints "Read_By_Id", so valueOf must be given name(), not the label.
 */
package core.io.enums;

public enum ActionTypes {
    CREATE("Create"),
    UPDATE("Update"),
    DELETE("Delete"),
    DELETE_CREATE("Delete_Create"),
    READ_BY_ID("Read_By_Id"),
    READ_ALL("Read_All"),
    PROCESS("Process"),
    REPORT("Report"),
    UPLOAD("Upload"),
    DOWNLOAD("Download"),
    OTHER("Other"),
    UNKNOWN("Unknown"),
    DTO("DTO");

    private final String text;

    ActionTypes(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
