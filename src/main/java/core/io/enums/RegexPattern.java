package core.io.enums;

/**
 * Each entry pairs a regex string with a display name; toString gives the regex.
 */
public enum RegexPattern {
    NUMERIC("\\d", "Digit"),
    ALPHABET("\\w", "Alphabet"),
    ALPHANUMERIC("^\\w+$", "Alphanumeric"),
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

    @Override
    public String toString() {
        return patternValue;
    }
}
