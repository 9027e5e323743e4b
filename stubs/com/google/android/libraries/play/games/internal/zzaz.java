package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the data of a logged event. */
public class zzaz {
}
