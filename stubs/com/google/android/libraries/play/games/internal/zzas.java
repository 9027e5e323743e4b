package com.google.android.libraries.play.games.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Play Games internal: the builder of the event system. It keeps the registered log
 * systems with their converters; the system it builds hands each cause, with them, to a factory.
 */
public final class zzas {
    private final Map<zzan, zzcf> systems = new LinkedHashMap<>();

    public void zzb(zzan logSystem, zzcf converter) {
        systems.put(logSystem, converter);
    }

    public zzar zza() {
        final Map<zzan, zzcf> registered = new LinkedHashMap<>(systems);
        return (cause, factory) -> factory.zza(new zzcy(cause, registered));
    }
}
