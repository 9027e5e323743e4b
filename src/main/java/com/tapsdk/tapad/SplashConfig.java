/*
 * Holds splash ad settings with default values. Two static helpers read loosely typed JSON fields
 * into an int position and a boolean.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

public final class SplashConfig {
    public boolean skipEnabled = false;
    public boolean preloadEnabled = false;
    public boolean clickSkipEnabled = false;
    public boolean muteEnabled = false;
    public boolean autoPlayEnabled = false;
    public boolean showLogoEnabled = false;
    public boolean countdownEnabled = false;
    public long loadTime;
    public AdConfigData adConfig;
    public SplashLoadInfo splashShowStrategy;

    public int closeButtonMarginTop = 30;
    public int closeButtonMarginRight = 30;
    public int closeButtonMarginBottom = 30;

    public int logoWidth = 150;
    public int logoHeight = 150;
    public int logoMargin = 150;

    public int maxRetryCount = 3;

    /**
     * Returns 1, 2 or 3, and maps top_right, bottom_left and bottom_right to those numbers. A
     * number outside 1 to 3, a missing key or any other string gives defaultValue. For example, 2
     * gives 2 and 2.7 gives 2, while 4 gives defaultValue. The string " Bottom_Left " gives 2, but
     * the string "2" gives defaultValue.
     */
    public static int parseClosePosition(JSONObject jsonObject, int defaultValue) {
            if (!jsonObject.has("native_splash_close_position")) {
                return defaultValue;
            }

            Object raw = jsonObject.opt("native_splash_close_position");
            boolean validType = raw instanceof Number && (
                    ((Number) raw).intValue() == 1
                            || ((Number) raw).intValue() == 2
                            || ((Number) raw).intValue() == 3);

            if (validType) {
                return ((Number) raw).intValue();
            }

        if (raw instanceof String) {
            String value = ((String) raw).trim();
            if ("top_right".equalsIgnoreCase(value)) {
                return 1;
            }
            if ("bottom_left".equalsIgnoreCase(value)) {
                return 2;
            }
            if ("bottom_right".equalsIgnoreCase(value)) {
                return 3;
            }
        }
        return defaultValue;
    }

    /**
     * 布尔字段解析：兼容布尔、整型(0/1)、字符串 true/false/on/off/yes/no。
     * 找不到任一候选 Key，或首个存在的 Key 的值无法识别时返回 defaultValue。
     */
    public static boolean optBoolean(JSONObject jo, boolean defaultValue, String... keys) {
        // Only the first key present decides. Booleans are used as they are, and numbers are true
        // unless their int value is 0, so 2 gives true and 0.5 gives false. Strings are trimmed
        // and compared ignoring case. JSON null or an unrecognised value ends the search.
        for (String k : keys) {
            if (!jo.has(k)) continue;
            Object raw = jo.opt(k);
            if (raw instanceof Boolean) return (Boolean) raw;
            if (raw instanceof Number) return ((Number) raw).intValue() != 0;
            if (raw != null && raw != JSONObject.NULL) {
                String s = String.valueOf(raw).trim();
                if ("1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s)) return true;
                if ("0".equals(s) || "false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s) || "off".equalsIgnoreCase(s)) return false;
            }
            break;
        }
        return defaultValue;
    }

}
