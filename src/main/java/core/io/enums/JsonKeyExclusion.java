package core.io.enums;

/**
 * Keys of the JSON response body; a map holding one of them keeps its case in JsonHelper.
 */
public enum JsonKeyExclusion {
    /**
     * These texts are the keys clients read, e.g. body.get("action_type") in CoreResponseTest.
     */
    DATA("data"),
    MESSAGE("message"),
    DETAILS("details"),
    ACTION_TYPE("action_type");

    private final String text;

    JsonKeyExclusion(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
