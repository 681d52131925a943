/*
 * Error codes, each pairing a number with a description, grouped by hundreds: 1xx for bad setup
 * input, 2xx for missing conditions at request time, and 3xx for upload failures.
 */
package com.peldatia.core.sos.library.common;

public enum ErrorCode {
    INIT_REQUIRED(100, "Sos is not initialized."),
    INCORRECT_CONTEXT(101, "Context is null."),
    INCORRECT_ENVIRONMENT(102, "Environment is null."),
    INCORRECT_CACHE_ROOT_DIRECTORY(103, "Cache root directory is null."),
    INCORRECT_SERVICE_CODE(104, "Service code is empty."),
    INCORRECT_SERVICE_VERSION(105, "Service version is empty."),
    INCORRECT_CHUNK_SIZE(106, "Chunk size is not positive."),
    NETWORK_CONNECTION_REQUIRED(200, "No network connection."),
    SERVICE_USER_ID_REQUIRED(201, "Service user id is not set."),
    FILE_NOT_EXIST(202, "File does not exist."),
    PREPARATION_FAILURE(300, "Upload preparation failed."),
    NO_SUCCESS_RESPONSE(301, "No success response for the upload.");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * For example "[SOS-100] Sos is not initialized."
     */
    public String getMessage() {
        return "[SOS-" + code + "] " + description;
    }

    /**
     * Both the exception text and the log text build on getMessage, so changing its format changes
     * both.
     */
    public String getExceptionMessage() {
        return getMessage();
    }

    public String getLogMessage() {
        // For example "INIT_REQUIRED [SOS-100] Sos is not initialized."
        return name() + " " + getMessage();
    }
}
