package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: creates background events. */
public final class zzay {
    public static zzbe zzd(zzcy context) {
        return new zzbe(context);
    }
}
