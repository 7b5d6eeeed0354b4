/*
 * Names validation rules; the final toString returns the camel-case rule key, e.g. MAXLENGTH gives
 * "maxLength".
 */
package core.io.enums;

public enum ValidationType {
    REQUIRED("required"),
    MAXLENGTH("maxLength"),
    MINLENGTH("minLength"),
    PATTERN("pattern");

    private final String text;

    ValidationType(String text) {
        this.text = text;
    }

    @Override
    public final String toString() {
        return text;
    }
}
