package core.io.enums;

/**
 * Placeholder marks in i18n messages; group 1 of each regex is the key name, e.g. "${field_name}"
 * for a data value and "#{item}" for a dictionary term.
 */
public enum Core {
    /**
     * Key names match only letters, digits and underscores, so "${a-b}" is not a mark.
     */
    DATA_VALUE_NAME_REGEX_MARK("\\$\\{(\\w+)\\}"),
    DICTIONARY_KEY_NAME_REGEX_MARK("#\\{(\\w+)\\}");

    private final String text;

    Core(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
