package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;

import com.tapsdk.tapad.group.entities.DirichletSdk$AppObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$DeviceObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkObject;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The config server's client: media config here, space config in DirichletConfigManager. */
public final class ApiClient {

    /** The media config answer (JSON), or why there is none. */
    public interface ConfigCallback {
        void onSuccess(JSONObject response);

        void onFail(Exception e);
    }

    public final OkHttpClient httpClient = new OkHttpClient();
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final AppInfo appInfo = new AppInfo();

    /** Asks for the networks the media runs on, each with the media's id there. */
    public void requestMediaConfig(long mediaId, final ConfigCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("media_id", mediaId);
        Request request;
        try {
            String url = HttpUtils.buildUrl(UrlConfig.resolve(UrlConfig.configHost, "/sdk-config/sdk_media_config"), params);
            Request.Builder builder = new Request.Builder().url(url);
            applyHeaders(url, builder);
            request = builder.build();
        } catch (Exception e) {
            callback.onFail(e);
            return;
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("media config: HTTP " + r.code());
                    }
                    json = new JSONObject(r.body().string());
                } catch (Exception e) {
                    callback.onFail(e);
                    return;
                }
                callback.onSuccess(json);
            }
        });
    }

    public static DirichletSdk$SdkObject buildSdkObject() {
        DirichletSdk$SdkObject sdk = new DirichletSdk$SdkObject();
        sdk.version = SdkRuntime.SDK_VERSION;
        sdk.platform = "android";
        return sdk;
    }

    public static void applyHeaders(String url, Request.Builder builder) {
        builder.header("User-Agent", "DirichletSdk/" + SdkRuntime.SDK_VERSION + " (Android " + Build.VERSION.RELEASE + ")");
    }

    public static final class DeviceInfo {
        public DirichletSdk$DeviceObject buildDeviceObject() {
            DirichletSdk$DeviceObject device = new DirichletSdk$DeviceObject();
            device.brand = Build.BRAND;
            device.model = Build.MODEL;
            device.osVersion = Build.VERSION.RELEASE;
            return device;
        }

        public SdkCommon$AdnDevice buildAdnDevice() {
            SdkCommon$AdnDevice device = new SdkCommon$AdnDevice();
            device.manufacturer = Build.MANUFACTURER;
            device.sdkInt = Build.VERSION.SDK_INT;
            return device;
        }
    }

    public static final class AppInfo {
        public DirichletSdk$AppObject buildAppObject() {
            DirichletSdk$AppObject app = new DirichletSdk$AppObject();
            Context context = AppContextHolder.context;
            app.packageName = context == null ? "" : context.getPackageName();
            return app;
        }
    }
}
