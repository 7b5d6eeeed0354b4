/*
 * Enumerates execution modes with a short label from toString; QUEUE_LIFO and QUEUE_THREADED both
 * print "LIFO", so only name() tells them apart.
 */
package core.io.enums;

public enum ExecutionMethods {
    QUEUE_FIFO("FIFO"),
    QUEUE_LIFO("LIFO"),
    QUEUE_THREADED("LIFO"),
    INSTANT("INSTANT");

    private final String text;

    ExecutionMethods(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
