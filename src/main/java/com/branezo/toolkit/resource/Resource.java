package com.branezo.toolkit.resource;

/**
 * A value posted through LiveData together with the state it was produced in. For an error the
 * data is the message to show.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING, PROGRESS, EMPTY, UPDATE
    }

    /**
     * Public but final, so a Resource never changes after it is built.
     */
    public final Status status;
    public final T data;

    /**
     * Private, so instances come only from the static factories below.
     */
    private Resource(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    public static <T> Resource<T> error(T data) {
        return new Resource<>(Status.ERROR, data);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data);
    }

    public static <T> Resource<T> progress(T data) {
        return new Resource<>(Status.PROGRESS, data);
    }

    public static <T> Resource<T> update(T data) {
        return new Resource<>(Status.UPDATE, data);
    }

    /**
     * EMPTY is the only state this class builds with null data.
     */
    public static <T> Resource<T> empty() {
        return new Resource<>(Status.EMPTY, null);
    }

    @Override
    public String toString() {
        return "Resource{status=" + status + ", data=" + data + '}';
    }
}
