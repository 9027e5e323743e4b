/*
 * Mutable fields that ResultCallback writes before delivery; they default to false, 0 and null.
 */
package com.tapsdk.tapad;

/**
 * The ad server's answer to a reward verify.
 */
public final class ResultHolder {
    public boolean verified;
    public int rewardAmount;
    public String rewardName;
}
