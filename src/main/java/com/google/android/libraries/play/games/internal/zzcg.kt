package com.google.android.libraries.play.games.internal

/** A builder to build zzcj objects. */
class zzcg
/**
 * Creates a new builder.
 *
 * @param ulexBuilder an internal log system builder.
 */
constructor(ulexBuilder: zzas) {
    private val zza: zzas = ulexBuilder

    fun zza(logSystem: zzan, converter: zzcd):
        zzcg {
        // Each converter is wrapped in a zzcf before it is registered; returning this lets calls
        // be chained.
        zza.zzb(logSystem,
            zzcf(converter)
        )
        return this
    }

    /**
     * Builds the event system with the registered log systems.
     *
     * @return the constructed event system.
     */
    fun zzb(): zzcj {
        return zzcj(zza.zza())
    }
}
