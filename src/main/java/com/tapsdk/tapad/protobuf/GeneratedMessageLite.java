package com.tapsdk.tapad.protobuf;

/** A message with a builder (a_2): i() before each change, h() to build. */
public abstract class GeneratedMessageLite extends com.tapsdk.tapad.protobuf.a_2 implements Cloneable {

    /** The builder: b is the message being built. */
    public static class a_2 {
        public GeneratedMessageLite b;
        private boolean built;

        public a_2(GeneratedMessageLite message) {
            this.b = message;
        }

        /** Copy on write: once built, the next change goes to a copy. */
        public void i() {
            if (built) {
                b = b.copy();
                built = false;
            }
        }

        public GeneratedMessageLite h() {
            built = true;
            return b;
        }
    }

    protected GeneratedMessageLite copy() {
        try {
            return (GeneratedMessageLite) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
