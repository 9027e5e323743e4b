/*
 * Holds an input identifier as an immutable value: a version string and a long id. Equality needs
 * an equal string and the same id. Both are read through the other object's accessors, so any
 * InputIdentifier with matching values is equal to this one.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

final class AutoValue_InputIdentifier extends InputIdentifier {
    private final long uniqueId;
    private final String versionString;

    /**
     * versionString must not be null; equals, hashCode and toString dereference it.
     */
    AutoValue_InputIdentifier(String versionString, long uniqueId) {
        this.versionString = versionString;
        this.uniqueId = uniqueId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof InputIdentifier) {
            InputIdentifier inputIdentifier = (InputIdentifier) obj;
            if (this.versionString.equals(inputIdentifier.versionString()) && this.uniqueId == inputIdentifier.uniqueId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long id = this.uniqueId;
        // The long is folded to an int by XOR of its high and low halves. Example: 0x100000001
        // hashes to 0.
        return ((this.versionString.hashCode() ^ 1000003) * 1000003) ^ ((int) (id ^ (id >>> 32)));
    }

    @Override
    public final String toString() {
        String str = this.versionString;
        long id = this.uniqueId;
        // 41 is the length of "InputIdentifier{versionString=" (30) plus ", uniqueId=" (11), and 1
        // is the brace, so the capacity is exact.
        return new StringBuilder((str.length() + 41) + String.valueOf(id).length() + 1).append("InputIdentifier{versionString=").append(str).append(", uniqueId=").append(id).append("}").toString();
    }

    @Override
    public long uniqueId() {
        return this.uniqueId;
    }

    @Override
    public String versionString() {
        return this.versionString;
    }
}
