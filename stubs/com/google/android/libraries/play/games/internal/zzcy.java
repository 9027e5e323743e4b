package com.google.android.libraries.play.games.internal;

import java.util.Map;

/** Stand-in for a Play Games internal: an event's context, its cause and the registered log systems. */
public final class zzcy {
    public final zzam zza;
    public final Map<zzan, zzcf> zzb;

    public zzcy(zzam cause, Map<zzan, zzcf> logSystems) {
        this.zza = cause;
        this.zzb = logSystems;
    }
}
