package com.google.android.libraries.play.games.internal

/** Passes calls directly to the wrapped zzar. */
class zzcj(private val zzb: zzar) : zzar by zzb {
    fun zzc(cause: zzam): zzbe {
        // Always passes BackgroundEventFactory as the factory; the cast throws if the result is not a zzbe.
        return zza(cause, BackgroundEventFactory) as zzbe
    }

    companion object zzch
}
