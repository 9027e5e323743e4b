package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the click-area macro of click monitor URLs.
 */
public final class ClickUrlHelper {
    public static final String CLICK_AREA_MACRO = "__CLICK_AREA__";

    public static List<String> buildUrls(int clickArea, List<String> urls) {
        List<String> out = new ArrayList<>();
        if (urls == null) {
            return out;
        }
        for (String url : urls) {
            if (url != null) {
                out.add(url.replace(CLICK_AREA_MACRO, String.valueOf(clickArea)));
            }
        }
        return out;
    }
}
