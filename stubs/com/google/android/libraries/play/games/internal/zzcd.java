package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a converter registered with a log system. */
public interface zzcd {
}
