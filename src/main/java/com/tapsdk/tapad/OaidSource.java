package com.tapsdk.tapad;

/** One provider of the device's OAID, listed in OaidSources. */
public interface OaidSource {
}
