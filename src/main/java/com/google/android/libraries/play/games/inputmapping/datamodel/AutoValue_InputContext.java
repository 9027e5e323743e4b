/*
 * Holds an input context as an immutable value made of a label, an identifier and a list of
 * remapping groups, all checked for null when it is built. Equality and hashing cover the same
 * three fields, so two contexts built from equal parts act as one key in a hash set or map. The
 * list is stored as passed, with no copy. Later changes the caller makes to that list therefore
 * show through activeRemappingGroups, equals and hashCode.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

final class AutoValue_InputContext extends InputContext {
    private final List activeRemappingGroups;
    private final InputIdentifier inputContextId;
    private final String localizedContextLabel;

    /**
     * All three arguments are required; a null throws NullPointerException naming the field, so
     * equals, hashCode and toString never meet null fields.
     */
    AutoValue_InputContext(String str, InputIdentifier inputIdentifier, List list) {
        // The checks run label first, then id, then list, so the message names the first null in
        // that order. For example, an id and a list that are both null give "Null inputContextId".
        if (str != null) {
            this.localizedContextLabel = str;
            if (inputIdentifier != null) {
                this.inputContextId = inputIdentifier;
                if (list != null) {
                    this.activeRemappingGroups = list;
                    return;
                }
                throw new NullPointerException("Null activeRemappingGroups");
            }
            throw new NullPointerException("Null inputContextId");
        }
        throw new NullPointerException("Null localizedContextLabel");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the accessors, so any InputContext with equal label, id and groups is
        // equal, whatever its class.
        if (obj instanceof InputContext) {
            InputContext inputContext = (InputContext) obj;
            if (this.localizedContextLabel.equals(inputContext.localizedContextLabel()) && this.inputContextId.equals(inputContext.inputContextId()) && this.activeRemappingGroups.equals(inputContext.activeRemappingGroups())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the three field hashes in order with multiplier 1000003, and int overflow wraps.
        // Keep it in step with the fields equals compares.
        return ((((this.localizedContextLabel.hashCode() ^ 1000003) * 1000003) ^ this.inputContextId.hashCode()) * 1000003) ^ this.activeRemappingGroups.hashCode();
    }

    @Override
    public List activeRemappingGroups() {
        return this.activeRemappingGroups;
    }

    @Override
    public InputIdentifier inputContextId() {
        return this.inputContextId;
    }

    @Override
    public String localizedContextLabel() {
        return this.localizedContextLabel;
    }

    @Override
    public final String toString() {
        String str = this.localizedContextLabel;
        // The id and the groups are turned into text once, so the same strings both size the
        // builder and fill it.
        String idText = this.inputContextId.toString();
        String groupsText = this.activeRemappingGroups.toString();
        // 52 covers "InputContext{localizedContextLabel=" plus ", inputContextId=", 24 covers ",
        // activeRemappingGroups=", and 1 the brace, so the capacity is the exact length.
        return new StringBuilder((((str.length() + 52) + idText.length()) + 24) + groupsText.length() + 1).append("InputContext{localizedContextLabel=").append(str).append(", inputContextId=").append(idText).append(", activeRemappingGroups=").append(groupsText).append("}").toString();
    }
}
