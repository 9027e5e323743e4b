/*
 * Builds plain HashMaps of bid results for GDT's notices; each call returns a new map and keeps
 * nothing.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import java.util.HashMap;
import java.util.Map;

/** The bidding notice maps that GDT's send{Win,Loss}Notification take. */
public class Utils {
    public static Map<String, Object> getLossMap(long ecpm, String adnid, String lossReason) {
        Map<String, Object> map = new HashMap<>();
        // winPrice carries the winning eCPM passed in as ecpm, and adnId the winner's network id.
        map.put("winPrice", ecpm);
        map.put("lossReason", 1);
        map.put("adnId", adnid);
        map.put("aaa", lossReason);
        return map;
    }

    public static Map<String, Object> getWinMap(long highestLossPrice, long expectCostPrice) {
        Map<String, Object> map = new HashMap<>();
        // Both prices go in unchanged under GDT's win-notice keys.
        map.put("expectCostPrice", expectCostPrice);
        map.put("highestLossPrice", highestLossPrice);
        return map;
    }
}
