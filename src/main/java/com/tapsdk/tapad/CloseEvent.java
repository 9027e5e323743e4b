package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** How the ad screen was closed. */
public class CloseEvent {
    public String closeType;
    public String closeArea;
    public Map<String, Object> extras = new HashMap<>();

    public CloseEvent(String closeType, String closeArea) {
        this.closeType = closeType;
        this.closeArea = closeArea;
    }
}
