package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a factory of events from their context. */
public interface zzcx {
    Object zza(zzcy context);
}
