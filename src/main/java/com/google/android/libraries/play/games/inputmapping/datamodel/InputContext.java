/*
 * Declares the public shape of an input context and keeps its value class hidden. create passes
 * the three parts straight to that class, which rejects any null with a NullPointerException.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** An input context: its label, its id and the remapping groups active in it. */
public abstract class InputContext {

    public static InputContext create(String localizedContextLabel, InputIdentifier inputContextId, List activeRemappingGroups) {
        return new AutoValue_InputContext(localizedContextLabel, inputContextId, activeRemappingGroups);
    }

    public abstract String localizedContextLabel();

    public abstract InputIdentifier inputContextId();

    public abstract List activeRemappingGroups();
}
