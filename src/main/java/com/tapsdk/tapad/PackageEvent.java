/*
 * An immutable event that carries only the package name.
 */
package com.tapsdk.tapad;

/**
 * An awaited package was installed.
 */
public final class PackageEvent {
    public final String packageName;

    public PackageEvent(String packageName) {
        this.packageName = packageName;
    }
}
