/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package com.google.android.ump;

/** An error of the consent SDK: its code and message. */
public class FormError {
    final int code;
    final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public interface ErrorCode {
        int INVALID_OPERATION = 3;
    }
}
