package com.tapsdk.tapad;

/** A code's custom config as AdKeyParser read it (nothing reads its content yet). */
public final class AdConfigData {
}
