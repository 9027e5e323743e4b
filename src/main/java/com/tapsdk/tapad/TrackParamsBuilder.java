/*
 * Collects event params in a map and skips null keys and values, so absent fields never appear.
 * build returns a copy, which lets the builder keep collecting. The static build methods give the
 * standard sets: an ad's request id, track id, package name and interaction type, or a presenter's
 * download status and progress.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the params of a tracking event (the files also call it EventParamsBuilder and
 * EventPropertiesBuilder). put takes the value first and the key second; null values are left out.
 */
public final class TrackParamsBuilder {
    public final HashMap<String, Object> params = new HashMap<>();

    /**
     * A later put with the same key overwrites the earlier value.
     */
    public TrackParamsBuilder put(Object value, String key) {
        if (value != null && key != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Unlike put, putAll also copies entries whose values are null.
     */
    public TrackParamsBuilder putAll(Map map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    public TrackParamsBuilder requestId(String requestId) {
        return put(requestId, "request_id");
    }

    public TrackParamsBuilder trackId(String trackId) {
        return put(trackId, "track_id");
    }

    public TrackParamsBuilder adType(AdFormat adType) {
        // Stores the enum constant's name; for example, AdFormat.Banner becomes "Banner".
        return put(adType == null ? null : adType.name(), "ad_type");
    }

    public HashMap<String, Object> build() {
        return new HashMap<>(params);
    }

    /** The params that identify an ad. */
    public static HashMap<String, Object> build(AdInfo adInfo) {
        TrackParamsBuilder b = new TrackParamsBuilder();
        if (adInfo != null) {
            // A missing trackBackData drops only request_id; the other fields are still added.
            b.requestId(adInfo.trackBackData == null ? null : adInfo.trackBackData.requestId).trackId(adInfo.trackId);
            if (adInfo.appInfo != null) {
                b.put(adInfo.appInfo.packageName, "package_name");
            }
            if (adInfo.btnInteractionInfo != null) {
                b.put(adInfo.btnInteractionInfo.interactionType, "interaction_type");
            }
        }
        return b.build();
    }

    /** The params of an ad's download state. */
    public static HashMap<String, Object> build(DownloadPresenter presenter) {
        // Unlike the AdInfo overload, this one does not check for null, so presenter must be
        // non-null.
        return new TrackParamsBuilder().put(presenter.getDownloadStatus(), "download_status")
                .put(presenter.getDownloadProgress(), "download_progress").build();
    }
}
