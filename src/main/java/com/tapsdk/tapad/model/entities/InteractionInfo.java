/*
 * A serialisable record of one click's behaviour. AdInfo's JSON constructor fills the button's
 * type, landing URL, deep link and landing type, and leaves the mini-program and shake fields
 * unset.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * What a click does: 1 download, 2 deep link, 3 landing page, 4 mini-program. landingType 1 opens
 * the inner browser (or the page dialog), 2 the minimised dialog, anything else the system browser.
 */
public class InteractionInfo implements Serializable {
    public int interactionType;
    public String deepLinkUrl;
    public String landingUrl;
    public int landingType;
    public WxMiniProgramInfo wxMiniProgramInfo;
    public boolean shakeEnabled;
}
