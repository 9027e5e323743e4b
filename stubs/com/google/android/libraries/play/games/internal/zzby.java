package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: converts event data for the log systems. */
public final class zzby {
    public static zzst zza(zzaz data) {
        return new zzst(data);
    }
}
