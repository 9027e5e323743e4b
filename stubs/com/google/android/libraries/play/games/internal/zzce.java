package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the device state a logger reads, its network and client. */
public final class zzce {
    private final zzcc network;
    private final zzcb client;

    public zzce(zzcc network, zzcb client) {
        this.network = network;
        this.client = client;
    }

    public zzcc zza() {
        return network;
    }

    public Object zzb() {
        return client;
    }
}
