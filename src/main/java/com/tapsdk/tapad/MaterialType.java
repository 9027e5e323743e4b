/*
 * Declaration order sets each constant's ordinal, so inserting a constant shifts the ordinals of
 * those after it.
 */
package com.tapsdk.tapad;

/** The kind of an ad's material, by MaterialInfo.materialType (5 is a playable). */
public enum MaterialType {
    MaterialType_unknown, MaterialType_image, MaterialType_video, MaterialType_html, MaterialType_gif,
    MaterialType_playable
}
