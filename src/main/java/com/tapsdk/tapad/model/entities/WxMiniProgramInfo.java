/*
 * A serialisable record that travels with its click info; AdInfo's JSON constructor never fills
 * it.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * The mini-program a click launches.
 */
public class WxMiniProgramInfo implements Serializable {
    public String appId;
    public String userName;
    public String path;
    public String packageName;
}
