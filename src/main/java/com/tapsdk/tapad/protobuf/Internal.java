/*
 * Holds ProtobufList, an ArrayList that repeated message fields use; it adds nothing beyond
 * ArrayList, and the copying constructor fills the new list with the given items.
 */
package com.tapsdk.tapad.protobuf;

import java.util.ArrayList;
import java.util.Collection;

/** The protobuf-lite runtime's list support: ProtobufList is the list type of repeated message fields. */
public final class Internal {
    public static class ProtobufList<E> extends ArrayList<E> {
        public ProtobufList() {
        }

        public ProtobufList(Collection<? extends E> items) {
            super(items);
        }
    }
}
