/*
 * Fetches the current profile as a JSON string by loading the profile class by name and calling
 * its methods through reflection. Any failure on the way is logged and yields an empty string.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.lang.reflect.Method;

public final class ProfileHelper {
    public static String getCurrentProfileJson() {
        String returnStr = "";
        try {
            Class<?> profileClazz = Class.forName("com.taptap.sdk.Profile");

            Method currentProfileMethod = profileClazz.getDeclaredMethod("getCurrentProfile");
            currentProfileMethod.setAccessible(true);
            // invoke(null) calls getCurrentProfile as a static method; a null profile makes the
            // next invoke throw, and that lands in the catch.
            Object currentProfile = currentProfileMethod.invoke(null);

            Method currentProfileJsonMethod = profileClazz.getDeclaredMethod("toJsonString");
            currentProfileJsonMethod.setAccessible(true);
            returnStr = (String) currentProfileJsonMethod.invoke(currentProfile);
        } catch (Throwable throwable) {
            TapADLogger.e(throwable.getMessage());
        }
        return returnStr;
    }
}
