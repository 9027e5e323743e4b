package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the animation renderer's key path: layer names from the top, "*" matching any one. */
public final class KeyPath {
    public final List<String> keys;

    public KeyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    KeyPath addKey(String key) {
        List<String> longer = new ArrayList<>(keys);
        longer.add(key);
        return new KeyPath(longer.toArray(new String[0]));
    }

    boolean matches(String key, int depth) {
        // In Lottie, "**" matches any depth, but here it is a plain name.
        return depth < keys.size() && (keys.get(depth).equals(key) || keys.get(depth).equals("*"));
    }
}
