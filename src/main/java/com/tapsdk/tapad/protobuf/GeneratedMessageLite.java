/*
 * Gives messages a builder that edits its instance in place until build() is called, then copies
 * it on the next change, so a message already handed out by build() is not altered by later edits.
 */
package com.tapsdk.tapad.protobuf;

/** A message with a builder: copyOnWrite() before each change, build() to build. */
public abstract class GeneratedMessageLite extends AbstractMessageLite implements Cloneable {

    /** The builder: instance is the message being built. */
    public static class Builder {
        public GeneratedMessageLite instance;
        private boolean built;

        public Builder(GeneratedMessageLite message) {
            this.instance = message;
        }

        /** Copy on write: once built, the next change goes to a copy. */
        public void copyOnWrite() {
            // Example: build(), then a change, copies first and the built message keeps its
            // values; a second change before the next build() edits that same copy.
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        public GeneratedMessageLite build() {
            built = true;
            return instance;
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
