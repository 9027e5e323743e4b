package com.windmill.sdk;

/** Stand-in for the WindMill/ToBid ad SDK's error: a code and a message. */
public class WindMillError {
    public static final int ERROR_NETWORK = 600001;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
