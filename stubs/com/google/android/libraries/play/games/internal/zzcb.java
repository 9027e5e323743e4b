package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: holds the client's information. */
public final class zzcb {
    private final zzlu client;

    public zzcb(zzlu client) {
        this.client = client;
    }

    public zzlu zza() {
        return client;
    }
}
