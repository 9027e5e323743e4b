package com.tapsdk.tapad.protobuf;

import java.util.ArrayList;
import java.util.Collection;

/** The protobuf-lite runtime's list support: e_2 is the list type of repeated message fields. */
public final class q_2 {
    public static class e_2<E> extends ArrayList<E> {
        public e_2() {
        }

        public e_2(Collection<? extends E> items) {
            super(items);
        }
    }
}
