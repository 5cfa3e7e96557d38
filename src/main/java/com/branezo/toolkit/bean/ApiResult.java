package com.branezo.toolkit.bean;

/**
 * Server reply: result 1000 means success, data carries the payload.
 */
public class ApiResult<T> {
    /**
     * Check result against 1000 before reading data.
     */
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
