/*
 * Gathers device settings and environment flags for the shared DeviceSettings instance. These are
 * the device and Bluetooth names, the default input method, the accessibility, developer, roaming,
 * ADB and airplane switches, locale values and an emulator guess. The constructor fills the public
 * fields from a SharedPreferences cache, then hands refresh to ThreadManager.syncExecute, which
 * reads live values and writes them back to the same cache. putInto copies whatever the fields
 * currently hold into a caller's map, so it reports cached values until refresh has run.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tapsdk.tapad.group.config.ThreadManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * 获取设备系统设置信息
 */
public final class DeviceSettings {
    /**
     * Set once by getInstance. It is volatile so the unlocked first null check sees a fully built
     * object.
     */
    public static volatile DeviceSettings instance;

    /**
     * Each field is overwritten first by loadCache and then by refresh. The String fields start as
     * empty strings.
     */
    public boolean accessibilityEnabled;
    public boolean airplaneMode;
    public boolean usbDebug;
    public boolean dataRoaming;
    public boolean developmentSettingsEnabled;
    public boolean touchExplorationEnabled;
    public String deviceNickName = "";
    public String defaultInputMethod = "";
    public String localeIso3Language = "";
    public String localeIso3Country = "";
    public String bluetoothName = "";
    public String localeDisplayLanguage = "";
    public boolean isSimulator;


    /**
     * 获取设备设置信息
     */
    public final void refresh() {
        // Each setting is read in its own try block. One failing read resets only that field to
        // false or an empty string, and the remaining settings are still read.
        try {
            String deviceName = Settings.Global.getString(AppContextHolder.context.getContentResolver(), "device_name");
            deviceNickName = deviceName != null ? deviceName : "";
        } catch (Exception ignored) {
            deviceNickName = "";
        }

        try {
            String defaultInput = getStringSecure("default_input_method");
            defaultInputMethod = defaultInput != null ? defaultInput : "";
        } catch (Exception ignored) {
            defaultInputMethod = "";
        }

        try {
            // Missing settings read as 0, and only the exact value 1 counts as enabled, so a
            // stored 2 gives false.
            accessibilityEnabled = getIntSecure0("accessibility_enabled") == 1;
        } catch (Exception ignored) {
            accessibilityEnabled = false;
        }

        try {
            touchExplorationEnabled = getIntSecure0("touch_exploration_enabled") == 1;
        } catch (Exception ignored) {
            touchExplorationEnabled = false;
        }

        try {
            // These four switches are read from Settings.Global. The input method, accessibility
            // and Bluetooth values come from Settings.Secure.
            developmentSettingsEnabled = getIntGlobal0("development_settings_enabled") == 1;
        } catch (Exception ignored) {
            developmentSettingsEnabled = false;
        }

        try {
            dataRoaming = getIntGlobal0("data_roaming") == 1;
        } catch (Exception ignored) {
            dataRoaming = false;
        }

        try {
            usbDebug = getIntGlobal0("adb_enabled") == 1;
        } catch (Exception ignored) {
            usbDebug = false;
        }

        try {
            airplaneMode = getIntGlobal0("airplane_mode_on") == 1;
        } catch (Exception ignored) {
            airplaneMode = false;
        }

        try {
            bluetoothName = getStringSecure("bluetooth_name");
            if (bluetoothName == null) {
                bluetoothName = "";
            }
        } catch (Exception ignored) {
            bluetoothName = "";
        }

        // On failure the catch leaves both locale fields at their earlier, possibly cached, values
        // instead of clearing them. If only the country lookup fails, the language has already
        // been updated.
        try {
            localeIso3Language = AppContextHolder.context.getResources().getConfiguration().locale.getISO3Language();
            localeIso3Country = AppContextHolder.context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception ignored) {
        }

        // Uses the default Locale, not the resource configuration above, and is read outside any
        // try block.
        localeDisplayLanguage = Locale.getDefault().getDisplayLanguage();

        isSimulator = checkSimulator(AppContextHolder.context);

        // 存储
        try {
            // The file name and keys must match those in loadCache for the cache to round-trip.
            // apply() writes in the background, and any exception here is ignored.
            SharedPreferences.Editor editor = AppContextHolder.context.getSharedPreferences("dirichlet_device_http_infos_cache", Context.MODE_PRIVATE).edit();
            editor.putString("settingsInfo_deviceNickName", deviceNickName);
            editor.putString("settingsInfo_defaultInputMethod", defaultInputMethod);
            editor.putBoolean("settingsInfo_accessibilityEnabled", accessibilityEnabled);
            editor.putBoolean("settingsInfo_touchExplorationEnabled", touchExplorationEnabled);
            editor.putBoolean("settingsInfo_developmentSettingsEnabled", developmentSettingsEnabled);
            editor.putBoolean("settingsInfo_dataRoaming", dataRoaming);
            editor.putBoolean("settingsInfo_usbDebug", usbDebug);
            editor.putBoolean("settingsInfo_airplaneMode", airplaneMode);
            editor.putString("settingsInfo_localeIso3Language", localeIso3Language);
            editor.putString("settingsInfo_localeIso3Country", localeIso3Country);
            editor.putString("settingsInfo_bluetoothName", bluetoothName);
            editor.putString("settingsInfo_localeDisplayLanguage", localeDisplayLanguage);
            editor.putBoolean("settingsInfo_isSimulator", isSimulator);

            editor.apply();
        } catch (Exception ignored) {
        }
    }

    private String getStringSecure(String settingName) {
        return Settings.Secure.getString(AppContextHolder.context.getContentResolver(), settingName);
    }

    private int getIntSecure0(String switchName) {
        return Settings.Secure.getInt(AppContextHolder.context.getContentResolver(), switchName, 0);
    }

    private int getIntGlobal0(String switchName) {
        return Settings.Global.getInt(AppContextHolder.context.getContentResolver(), switchName, 0);
    }

    /**
     * Loads the cache first, so the fields hold the last stored values before refresh replaces
     * them.
     */
    public DeviceSettings() {
        // 先从本地缓存读取设置信息
        loadCache();

        // 通过 ThreadManager 读取设备设置信息
        ThreadManager.syncExecute(this::refresh);
    }

    /**
     * Missing keys fall back to false or an empty string. An exception leaves the fields already
     * read in place.
     */
    public final void loadCache() {
        try {
            SharedPreferences prefs = AppContextHolder.context.getSharedPreferences("dirichlet_device_http_infos_cache", Context.MODE_PRIVATE);

            deviceNickName = prefs.getString("settingsInfo_deviceNickName", "");
            defaultInputMethod = prefs.getString("settingsInfo_defaultInputMethod", "");
            accessibilityEnabled = prefs.getBoolean("settingsInfo_accessibilityEnabled", false);
            touchExplorationEnabled = prefs.getBoolean("settingsInfo_touchExplorationEnabled", false);
            developmentSettingsEnabled = prefs.getBoolean("settingsInfo_developmentSettingsEnabled", false);
            dataRoaming = prefs.getBoolean("settingsInfo_dataRoaming", false);
            usbDebug = prefs.getBoolean("settingsInfo_usbDebug", false);
            airplaneMode = prefs.getBoolean("settingsInfo_airplaneMode", false);
            localeIso3Language = prefs.getString("settingsInfo_localeIso3Language", "");
            localeIso3Country = prefs.getString("settingsInfo_localeIso3Country", "");
            bluetoothName = prefs.getString("settingsInfo_bluetoothName", "");
            localeDisplayLanguage = prefs.getString("settingsInfo_localeDisplayLanguage", "");
            isSimulator = prefs.getBoolean("settingsInfo_isSimulator", false);
        } catch (Exception ignored) {
        }
    }

    /**
     * 检测是否为运行在模拟器中
     */
    private static boolean checkSimulator(Context context) {
        // The result is true if any Build field matches an emulator pattern, the network operator
        // name is android, or no activity handles a dial intent. The flag is set before later
        // steps run, so an exception after a match still returns true.
        boolean isSimulator = false;
        try {

            Intent intent = new Intent();
            // The dial intent is only resolved, to see whether any activity could handle it; it is
            // never started.
            intent.setData(Uri.parse("tel:" + "123456"));
            intent.setAction(Intent.ACTION_DIAL);
            boolean canResolveIntent = intent.resolveActivity(context.getPackageManager()) != null;

            if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys") ||
                    Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("MuMu") || Build.MODEL.contains("virtual") ||
                    Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MANUFACTURER.contains("Genymotion") || (
                    Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)) {
                isSimulator = true;
            }

            // A null TelephonyManager or operator name throws into the catch, which leaves only
            // the Build check's result.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = tm.getNetworkOperatorName();
            if (operatorName.equalsIgnoreCase("android") || !canResolveIntent) {
                isSimulator = true;
            }
        } catch (Exception ignored) {

        }
        return isSimulator;
    }


    /**
     * Adds thirteen entries under snake_case keys, replacing any same-named entries already in the
     * map. Booleans are boxed.
     */
    public final void putInto(HashMap<String, Object> map) {
        map.put("device_nick_name", deviceNickName);
        map.put("default_input_method", defaultInputMethod);
        map.put("accessibility_enabled", accessibilityEnabled);
        map.put("touch_exploration_enabled", touchExplorationEnabled);
        map.put("development_settings_enabled", developmentSettingsEnabled);
        map.put("data_roaming", dataRoaming);
        map.put("usb_debug", usbDebug);
        map.put("airplane_mode", airplaneMode);
        map.put("locale_iso3_language", localeIso3Language);
        map.put("locale_iso3_country", localeIso3Country);
        map.put("bluetooth_name", bluetoothName);
        map.put("locale_display_language", localeDisplayLanguage);
        map.put("is_simulator", isSimulator);
    }


    /**
     * Creates the instance on the first call, which runs the cache load and the refresh hand-off.
     * Later calls return the same object.
     */
    public static synchronized DeviceSettings getInstance() {
        if (instance == null) {
            synchronized (DeviceSettings.class) {
                if (instance == null) {
                    instance = new DeviceSettings();
                }
            }
        }
        return instance;
    }

}
