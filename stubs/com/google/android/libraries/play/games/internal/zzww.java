package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the builder of a network-state record. */
public final class zzww {
    private Boolean connected;
    private Integer type;

    public zzww zza(boolean connected) {
        this.connected = connected;
        return this;
    }

    public zzww zzb(int type) {
        this.type = type;
        return this;
    }

    public Object zzv() {
        return new zzwy(connected, type);
    }
}
