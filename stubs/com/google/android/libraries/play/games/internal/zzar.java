package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the event system, which hands a cause to a factory. */
public interface zzar {
    Object zza(zzam cause, zzcx factory);
}
