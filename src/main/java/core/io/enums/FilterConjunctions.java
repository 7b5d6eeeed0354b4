package core.io.enums;

/**
 * SQL conjunctions a request filter is split on.
 */
public enum FilterConjunctions {
    /**
     * The spaces on both sides stop a split inside names such as "BRAND" or "ORDER".
     */
    AND(" AND "),
    OR(" OR ");

    private final String text;

    FilterConjunctions(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
