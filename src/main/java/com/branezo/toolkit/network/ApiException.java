package com.branezo.toolkit.network;

/**
 * A reply the server sent that reports a failure: its result code and a message.
 */
public class ApiException extends RuntimeException {

    /**
     * The server's result code, kept separately from the message.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
