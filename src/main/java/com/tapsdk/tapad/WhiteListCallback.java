/*
 * Task callback passed to the asynchronous white-list load in UserAgentProvider.
 */
package com.tapsdk.tapad;

public final class WhiteListCallback implements TaskCallback {
    @Override
    public void onSuccess(Object result) {
        Boolean loadedWhiteList = (Boolean) result;
    }

    @Override
    public void onError(Exception ex) {
    }
}
