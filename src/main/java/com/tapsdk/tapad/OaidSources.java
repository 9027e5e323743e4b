/*
 * Holds an unmodifiable list of OaidSource objects. The list is assembled through Builder, whose
 * build refuses an empty source list.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OaidSources {
    public final List<OaidSource> sources;


    public OaidSources(ArrayList list) {
        // The copy means sources added to the builder later do not change an instance already
        // built.
        this.sources = Collections.unmodifiableList(new ArrayList(list));
    }

    public static final class Builder {
        public final ArrayList sources = new ArrayList();

        public final Builder addSource(@NonNull OaidSource source) {
            this.sources.add(source);
            return this;
        }

        public final OaidSources build() {
            // An empty builder throws IllegalStateException instead of producing an empty list.
            if (this.sources.isEmpty()) {
                throw new IllegalStateException("At least one OaidSource required");
            } else {
                return new OaidSources(this.sources);
            }
        }
    }
}
