package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a network-state record; a part never set stays null. */
public final class zzwy {
    public final Boolean zza;
    public final Integer zzb;

    zzwy(Boolean connected, Integer type) {
        this.zza = connected;
        this.zzb = type;
    }

    public static zzww zze() {
        return new zzww();
    }
}
