package com.tapsdk.tapad;

import android.app.Activity;

import java.util.HashMap;

/**
 * The host app's optional handler of deep links (an intermediate page before leaving the app).
 * When it is set and takes a link, the SDK does not open the link itself.
 */
public final class DeepLinkHandler {
    public static volatile NavigationHandler navigationHandler;

    public interface NavigationHandler {
        boolean handleNavigationIfEligible(Activity activity, HashMap<String, Object> context);
    }
}
