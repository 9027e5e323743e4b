package com.tapsdk.tapad;

import android.location.LocationManager;

public final class LocationUtils {
    public static LocationManager locationManager;
}
