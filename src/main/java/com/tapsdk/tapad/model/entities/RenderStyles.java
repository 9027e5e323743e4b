/*
 * A serialisable record that AdInfo's JSON constructor always creates from the orientation key.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/** How the ad screen is laid out: orientation 1 is landscape, anything else portrait. */
public class RenderStyles implements Serializable {
    public int orientation;
}
