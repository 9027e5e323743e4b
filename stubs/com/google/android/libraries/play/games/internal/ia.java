package com.google.android.libraries.play.games.internal;

/**
 * Stand-in for the Play Games internal holder ia of zzxv constants, which zzxv's static block
 * copies. Each field is a distinct zzxv named "ia.field", indexed by its place in zzxv. Only zzxv
 * reaches this class, so zzxv is always initialized first.
 */
final class ia {
    private static int index = 2048;

    private static zzxv z(String name) {
        return new zzxv("ia." + name, index++, null);
    }

    static final zzxv a = z("a"), b = z("b"), c = z("c"), d = z("d"), e = z("e"), f = z("f"),
            g = z("g"), h = z("h"), i = z("i"), j = z("j"), k = z("k"), l = z("l"), m = z("m"),
            n = z("n"), o = z("o"), p = z("p"), q = z("q"), r = z("r"), s = z("s"), t = z("t"),
            u = z("u"), v = z("v"), w = z("w"), x = z("x"), y = z("y"), z = z("z"), A = z("A");
}
