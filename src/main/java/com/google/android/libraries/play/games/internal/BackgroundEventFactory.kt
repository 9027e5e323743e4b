/*
 * One shared instance serves every caller. The object holds no fields, so its result depends only
 * on what zzay.zzd returns.
 */
package com.google.android.libraries.play.games.internal

/** Factory handed to zzcj.zza to create background event builders. */
internal object BackgroundEventFactory : zzcx {
    /**
     * Delegates entirely to zzay.zzd and returns the result untyped.
     */
    override fun zza(it: zzcy): Any {
        return zzay.zzd(it)
    }
}
