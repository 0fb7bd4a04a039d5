package com.videogo.exception;

/**
 * Stand-in for the EZviz SDK's BaseException (the EZviz camera cloud can't be had here).
 */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
