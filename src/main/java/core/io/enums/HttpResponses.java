/*
 * Pairs each response outcome with an i18n message key and an HTTP status code, read through the
 * IHttpResponses getters. Every key equals its constant's name; AUTHORIZED and all ON_SUCCESS
 * variants carry 200, UNAUTHORIZED 401, FORBIDDEN 403, and every other failure, including
 * NO_DATA_FOUND, 400.
 */
package core.io.enums;

import core.io.model.interfaces.IHttpResponses;

public enum HttpResponses implements IHttpResponses {
    AUTHORIZED("AUTHORIZED", 200),
    UNAUTHORIZED("UNAUTHORIZED", 401),
    FORBIDDEN("FORBIDDEN", 403),
    LOGIN_FAILED("LOGIN_FAILED", 400),
    JSON_PARSE_EXCEPTION("JSON_PARSE_EXCEPTION" ,400),
    NO_DATA_FOUND("NO_DATA_FOUND" ,400),
    FAILED("FAILED", 400),
    ERROR("ERROR", 400),
    ON_SUCCESS("ON_SUCCESS", 200),
    ON_SUCCESS_CREATE("ON_SUCCESS_CREATE", 200),
    ON_SUCCESS_UPDATE("ON_SUCCESS_UPDATE", 200),
    ON_SUCCESS_DELETE("ON_SUCCESS_DELETE", 200),
    ON_SUCCESS_READ_ALL("ON_SUCCESS_READ_ALL", 200),
    ON_SUCCESS_READ_BY_ID("ON_SUCCESS_READ_BY_ID", 200),
    ON_CREATE_REDUNDANT_DATA("ON_CREATE_REDUNDANT_DATA" ,400),
    ON_FAILED_CREATE("ON_FAILED_CREATE", 400),
    ON_FAILED_UPDATE("ON_FAILED_UPDATE", 400),
    ON_FAILED_DELETE("ON_FAILED_DELETE", 400),
    ON_READALL_NO_DATA_FOUND("ON_READALL_NO_DATA_FOUND" ,400);

    private final String i18nKey;
    private final int statusCode;

    HttpResponses(String i18nKey, int statusCode) {
        this.i18nKey = i18nKey;
        this.statusCode = statusCode;
    }

    @Override
    public final String getI18nKey() {
        return i18nKey;
    }

    /**
     * Declared final, so no constant-specific body can report a different code than the one passed
     * to the constructor.
     */
    @Override
    public final int getStatusCode() {
        return statusCode;
    }
}
