package com.tapsdk.tapad;

/** How a code's price is decided: real-time bidding, or the fixed price of a waterfall. */
public enum BiddingType {
    WATERFALL(0),
    RTB(1);

    public final int value;

    BiddingType(int value) {
        this.value = value;
    }
}
