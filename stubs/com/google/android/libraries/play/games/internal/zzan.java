package com.google.android.libraries.play.games.internal;

import android.os.Parcelable;

/**
 * Stand-in for a Play Games internal log system: the key its data is kept under, its default
 * data, and how it updates that data with an event.
 */
public interface zzan {
    String zza();

    Parcelable zzb();

    Parcelable zzc(Parcelable data, zzst payload, zzcl state);
}
