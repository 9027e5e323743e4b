package com.google.android.libraries.play.games.internal;

import android.os.Bundle;

/** Stand-in for a Play Games internal: the data a log system reads and writes, kept in a Bundle. */
public final class zzam {
    public final Bundle zza = new Bundle();
}
