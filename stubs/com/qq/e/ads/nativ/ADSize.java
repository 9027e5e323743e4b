package com.qq.e.ads.nativ;

/** Stand-in for the GDT ad SDK (not here): an express ad's size in dp (-1 full width, -2 wrap). */
public class ADSize {
    public final int width;
    public final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
