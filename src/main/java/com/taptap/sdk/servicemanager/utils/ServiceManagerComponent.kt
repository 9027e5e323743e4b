/*
 * The lazy loads on first access and keeps the first provider found; with none listed, first()
 * throws NoSuchElementException.
 */
package com.taptap.sdk.servicemanager.utils

import java.util.ServiceLoader

/** Finds a module's service by its interface, as listed under META-INF/services. */
object ServiceManagerComponent {
    inline fun <reified T : Any> inject(): Lazy<T> = lazy { ServiceLoader.load(T::class.java).first() }
}
