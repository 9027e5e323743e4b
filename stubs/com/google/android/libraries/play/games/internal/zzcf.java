package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the holder a converter is registered in. */
public final class zzcf {
    public final zzcd zza;

    public zzcf(zzcd converter) {
        this.zza = converter;
    }
}
