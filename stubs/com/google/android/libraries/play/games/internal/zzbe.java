package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a background event built from its context. */
public final class zzbe {
    public final zzcy zza;

    zzbe(zzcy context) {
        this.zza = context;
    }
}
