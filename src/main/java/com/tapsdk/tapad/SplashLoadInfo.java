package com.tapsdk.tapad;

/** A code's notification strategy as NotificationConfigParser read it (nothing reads its content yet). */
public final class SplashLoadInfo {
}
