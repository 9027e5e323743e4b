/*
 * Lists ad formats keyed by numeric value; getAdTypeForValue scans values() and falls back to
 * UNKOWN, so an unmatched value such as 7 never yields null.
 */
package com.tapsdk.tapad.group;

/** The ad format a request or a code's cache is for. */
public enum AdType {
    UNKOWN(0),
    REWARD_VIDEO(1);

    public final int value;

    AdType(int value) {
        this.value = value;
    }

    public static AdType getAdTypeForValue(int value) {
        for (AdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKOWN;
    }
}
