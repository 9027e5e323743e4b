/*
 * Holds the generic load callback that every ad loader reports through, with either the loaded ads
 * or an error code and message.
 */
package com.tapsdk.tapad.group;

import java.util.List;

/** Callbacks between the group SDK and the network adapters (init: IAdIpc$IInitListener). */
public interface IAdIpc {

    interface IAdLoadListener<T> {
        void onLoadSuccess(List<T> ads);

        void onLoadFail(int code, String message);
    }
}
