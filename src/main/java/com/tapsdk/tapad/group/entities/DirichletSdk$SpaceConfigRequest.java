/*
 * Request body for the space config call. It is filled through static setters that take the
 * request as their first argument, then serialized by toJson. spaceVersion maps each space id to
 * the config version the client already holds, and the map is handed out live so callers can fill
 * it. copy gives the copy a version map of its own, so filling one request's map leaves the
 * other's unchanged.
 */
package com.tapsdk.tapad.group.entities;

import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The space config request: the media, the spaces asked for with the versions cached, the device. */
public final class DirichletSdk$SpaceConfigRequest extends GeneratedMessageLite {
    private long mediaId;
    private HashMap<Long, Long> spaceVersion = new HashMap<>();
    private DirichletSdk$DeviceObject device;
    private DirichletSdk$AppObject app;
    private DirichletSdk$SdkObject sdk;
    private long requestTime;
    private SdkCommon$AdnDevice adnDevice;
    /**
     * Starts empty rather than null, so media_global_settings is always written unless null is
     * set.
     */
    private String mediaGlobalSettings = "";

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$SpaceConfigRequest());
    }

    public static void setMediaId(DirichletSdk$SpaceConfigRequest request, long mediaId) {
        request.mediaId = mediaId;
    }

    /**
     * Returns the live map, not a copy: entries put through it go straight into this request's
     * JSON.
     */
    public static Map<Long, Long> getMutableSpaceVersionMap(DirichletSdk$SpaceConfigRequest request) {
        return request.spaceVersion;
    }

    public static void setDevice(DirichletSdk$SpaceConfigRequest request, DirichletSdk$DeviceObject device) {
        request.device = device;
    }

    public static void setApp(DirichletSdk$SpaceConfigRequest request, DirichletSdk$AppObject app) {
        request.app = app;
    }

    public static void setSdk(DirichletSdk$SpaceConfigRequest request, DirichletSdk$SdkObject sdk) {
        request.sdk = sdk;
    }

    public static void setRequestTime(DirichletSdk$SpaceConfigRequest request, long requestTime) {
        request.requestTime = requestTime;
    }

    public static void setAdnDevice(DirichletSdk$SpaceConfigRequest request, SdkCommon$AdnDevice adnDevice) {
        request.adnDevice = adnDevice;
    }

    public static void setMediaGlobalSettings(DirichletSdk$SpaceConfigRequest request, String settings) {
        request.mediaGlobalSettings = settings;
    }

    @Override
    protected GeneratedMessageLite copy() {
        DirichletSdk$SpaceConfigRequest copy = (DirichletSdk$SpaceConfigRequest) super.copy();
        // Gives the copy its own map; every other field stays as super.copy leaves it.
        copy.spaceVersion = new HashMap<>(spaceVersion);
        return copy;
    }

    @Override
    protected JSONObject toJson() throws Exception {
        JSONObject versions = new JSONObject();
        for (Map.Entry<Long, Long> e : spaceVersion.entrySet()) {
            // JSON object keys must be strings, so each space id becomes its decimal text: space
            // 42 at version 7 is written as "42": 7.
            versions.put(String.valueOf(e.getKey()), e.getValue());
        }
        // org.json's put drops a key whose value is null, so the server sees a null part as a
        // missing key.
        return new JSONObject().put("media_id", mediaId).put("space_version", versions)
                .put("device", device == null ? null : device.toJson())
                .put("app", app == null ? null : app.toJson())
                .put("sdk", sdk == null ? null : sdk.toJson())
                .put("request_time", requestTime)
                .put("adn_device", adnDevice == null ? null : adnDevice.toJson())
                .put("media_global_settings", mediaGlobalSettings);
    }
}
