package com.google.android.libraries.play.games.internal;

/** Stand-in for a Play Games internal: the client's information (nothing of it is read here). */
public final class zzlu {
}
