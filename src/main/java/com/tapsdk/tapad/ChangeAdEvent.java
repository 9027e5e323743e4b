package com.tapsdk.tapad;

/** A request from the ad screen for another ad; callback hears how it went. */
public class ChangeAdEvent {
    public Callback callback;

    public interface Callback {
        void onFailure();

        void onSuccess();
    }
}
