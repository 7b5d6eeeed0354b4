package core.io.enums;

/**
 * SQL comparison operators a single filter condition is split on.
 */
public enum FilterOperators {
    /**
     * Spaces on both sides keep " > " from matching inside " >= ", and " < " from matching inside
     * " <> ".
     */
    EQUAL(" = "),
    GREATER_EQUAL(" >= "),
    GREATER_THAN(" > "),
    LESS_EQUAL(" <= "),
    LESS_THAN(" < "),
    NOT_EQUAL(" <> ");

    private final String text;

    FilterOperators(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
