/*
 * A serialisable record kept in MaterialInfo.htmls; AdInfo's JSON constructor never fills it.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/** One html page of a creative; expireTime in seconds, -1 for never. */
public class HtmlInfo implements Serializable {
    public String htmlUrl;
    public long expireTime = -1L;
}
