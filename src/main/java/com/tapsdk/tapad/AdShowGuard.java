package com.tapsdk.tapad;

import java.util.HashSet;
import java.util.Set;

/**
 * Lets each ad (by format and trackId) be shown once.
 */
public final class AdShowGuard {
    private static final Set<String> shown = new HashSet<>();

    public static synchronized boolean canShow(AdFormat format, String trackId) {
        return shown.add(format + "_" + trackId);
    }
}
