/*
 * Generic reply wrapper whose fields have no setters, so they stay 0 or null unless filled from
 * parsed JSON.
 */
package net.fenrelix.wifi.app.model;

/**
 * The server's envelope around every payload: code 200 means success, msg explains any other code.
 */
public class JsonObjectHolder<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
