/*
 * Pairs a billing response code with a message; only code 0 is success, so every other code,
 * including local negatives such as -1002, is a failure.
 */
package com.evvolia.util;

public class IabResult {
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
