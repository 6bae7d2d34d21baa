// Replacement for Fast Android Networking's ANError, written for this project: the HTTP status of
// an error answer (0 when there was no usable answer) and a message.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
