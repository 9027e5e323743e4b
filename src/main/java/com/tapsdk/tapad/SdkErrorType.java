/*
 * Each constant wraps its numeric code in an ErrorCode object, made once when the enum loads, and
 * keeps it next to the message.
 */
package com.tapsdk.tapad;

/**
 * The SDK's errors, each with its code and message.
 */
public enum SdkErrorType {
    COMMON_NO_AD_ERROR(100001, "no ad"),
    COMMON_INIT_ERROR(100002, "ad material expired"),
    MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS(100003, "media player failed to update status");

    public static final class ErrorCode {
        public final int code;

        /**
         * Package-private, so only code in this package can create codes.
         */
        ErrorCode(int code) {
            this.code = code;
        }
    }

    public final ErrorCode errorCode;
    public final String message;

    SdkErrorType(int code, String message) {
        this.errorCode = new ErrorCode(code);
        this.message = message;
    }
}
