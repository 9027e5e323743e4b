/*
 * Empty abstract base type with no members; it cannot be instantiated directly.
 */
package com.tapsdk.tapad;

public abstract class AbstractLayerContent {
}
