/*
 * Enumerates process states; toString returns a mixed-case label, e.g. INPROGRESS prints
 * "InProgress", which differs from name().
 */
package core.io.enums;

public enum ProcessStatus {
    WAITING("Waiting"),
    INPROGRESS("InProgress"),
    SUCCESS("Success"),
    ERROR("Error"),
    PAUSED("Paused"),
    STALLED("Stalled");

    private final String text;

    ProcessStatus(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
