package com.tapsdk.tapad;

/** Holds the state listener of a shown ad. */
public final class AdStateNotifier {
    public interface Listener {
    }
}
