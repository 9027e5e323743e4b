package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: an event's data in the form a log system takes. */
public final class zzst {
    public final zzaz zza;

    zzst(zzaz data) {
        this.zza = data;
    }
}
