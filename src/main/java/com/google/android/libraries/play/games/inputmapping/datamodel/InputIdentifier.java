/*
 * Gives the public type of an input identifier. create builds the hidden value class, which stores
 * the string and the id without checking them.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Identifies an input context by a version string and a unique id. */
public abstract class InputIdentifier {

    public static InputIdentifier create(String versionString, long uniqueId) {
        return new AutoValue_InputIdentifier(versionString, uniqueId);
    }

    public abstract String versionString();

    public abstract long uniqueId();
}
