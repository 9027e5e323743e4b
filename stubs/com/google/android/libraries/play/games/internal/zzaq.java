package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: a log system's settings (nothing of it is read here). */
public interface zzaq {
}
