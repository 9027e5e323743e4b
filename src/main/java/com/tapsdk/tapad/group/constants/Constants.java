/*
 * Holds integer codes for ad interaction types and string keys and values for the personalized-ads
 * setting.
 */
package com.tapsdk.tapad.group.constants;

import androidx.annotation.Keep;

public class Constants {

    @Keep
    public static class InteractionType {
        @Keep
        public static final int UNKOWN = 0;
        @Keep
        public static final int DOWNLOAD = 1;
        @Keep
        public static final int DEEPLINK = 2;
        @Keep
        public static final int H5URL = 3;
        @Keep
        public static final int MINIPROGRAM = 4;
    }

    @Keep
    public static class Personalization {
        /**
         * The setting is stored as a string, so "1" and "0" must be compared as strings.
         */
        public static final String PERSONAL_ADS_TYPE = "personal_ads_type";
        public static final String PERSONAL_ADS_TYPE_ALLOW = "1";
        public static final String PERSONAL_ADS_TYPE_LIMIT = "0";
    }
}
