package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** A click on the ad screen: its source type (AdInteractionUtils' click areas) and area. */
public class ClickInfo {
    public final int sourceType;
    public final String clickArea;
    public String clickType;
    public String playableType;
    public Map<String, Object> extras = new HashMap<>();

    public ClickInfo(Builder builder) {
        this.sourceType = builder.sourceType;
        this.clickArea = builder.area;
    }

    public static class Builder {
        public final int sourceType;
        public String area;

        public Builder(int sourceType) {
            this.sourceType = sourceType;
        }
    }
}
