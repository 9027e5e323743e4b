package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a network-state record with the client it was read for. */
public final class zzcl {
    public final zzwy zza;
    public final zzlu zzb;

    public zzcl(zzwy state, zzlu client) {
        this.zza = state;
        this.zzb = client;
    }
}
