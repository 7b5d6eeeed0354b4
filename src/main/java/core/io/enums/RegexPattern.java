package core.io.enums;

/**
 * Each entry pairs a regex string with a display name.
 */
public enum RegexPattern {
    NUMERIC("\\d", "Digit"),
    ALPHABET("\\w", "Alphabet"),
    /**
     * This value keeps slash delimiters, so Java regex APIs treat the slashes as literal
     * characters.
     */
    ALPHANUMERIC("/^\\w+$/", "Alphanumeric"),
    ALL(".", "Anything");

    private final String patternValue;
    private final String patternName;

    RegexPattern(String patternValue, String patternName) {
        this.patternValue = patternValue;
        this.patternName = patternName;
    }

    public final String getPatternValue() {
        return patternValue;
    }

    public final String getPatternName() {
        return patternName;
    }
}
