package com.tapsdk.tapad;

/**
 * The loader's report helper, handed to each feed ad it wraps.
 */
public final class ReportHelper {
}
