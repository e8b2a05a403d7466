package com.milelix.recovery.bean;

/**
 * An error code with the message shown for it.
 */
public class ErrorMesage {
    /**
     * Set only in the constructor.
     */
    private final int code;
    private final String msg;

    public ErrorMesage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
