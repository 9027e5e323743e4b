/*
 * Wraps a StringBuilder with plain concatenation and adds no separators, so any dots must be part
 * of the pieces: newBuilder("a.b", ".Tap").append("X") gives a.b.TapX.
 */
package com.tapsdk.tapad;

/** Joins a class name from its parts: newBuilder(pkg, ".Tap").append(name).append("ManagerHolder"). */
public final class PackageNameBuilder {
    private final StringBuilder name;

    private PackageNameBuilder(String first) {
        name = new StringBuilder(first);
    }

    public static PackageNameBuilder newBuilder(String first, String second) {
        return new PackageNameBuilder(first).append(second);
    }

    public PackageNameBuilder append(String part) {
        name.append(part);
        return this;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
