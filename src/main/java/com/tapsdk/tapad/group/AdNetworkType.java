/*
 * Lists the mediated ad networks, each with a numeric value and a name. GroupAdLoadTask builds an
 * adapter loader's class name from getName(). getAdNetworkForValue maps a numeric value back by
 * scanning values() in order.
 */
package com.tapsdk.tapad.group;

/** The ad networks the group mediates; the name picks the adapter's Tap&lt;name&gt;ManagerHolder. */
public enum AdNetworkType {
    AD_TT(1, "CSJ"),
    AD_GDT(2, "GDT"),
    AD_TAP(3, "TAP"),
    AD_IQY(4, "IQY");

    private final int value;
    private final String name;

    AdNetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** Null for a value no network has. */
    public static AdNetworkType getAdNetworkForValue(int value) {
        for (AdNetworkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
