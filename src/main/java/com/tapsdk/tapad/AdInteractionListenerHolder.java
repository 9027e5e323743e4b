/*
 * A static map shared by the whole process. Being a ConcurrentHashMap, it rejects null keys and
 * listeners, and an entry stays until something removes it.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The interstitial screens find their ad's listener here by the "c_id" they are started with. */
public final class AdInteractionListenerHolder {
    public static final Map<Integer, Listener> listeners = new ConcurrentHashMap<>();

    public interface Listener {
        void onAdClick();

        void onError(Throwable throwable);

        void onAdClose();

        void onAdShow();

        void onAdValidShow();
    }
}
