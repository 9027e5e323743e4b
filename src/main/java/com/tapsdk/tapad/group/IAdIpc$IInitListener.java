/*
 * An ad network adapter reports its init result through this callback, naming its network through
 * getType().
 */
package com.tapsdk.tapad.group;

/**
 * An ad network adapter's init callback. Top-level under the binary name of IAdIpc.IInitListener,
 * because the callers import it as IAdIpc$IInitListener.
 */
public interface IAdIpc$IInitListener {
    AdNetworkType getType();

    void onInitSuccess();

    void onInitFail(int code, String message);
}
