/*
 * Builds a bid body from the AdRequest, the config's media id and the device settings, posts it
 * with one shared client, and parses the reply bytes as a protobuf BidResponse. fetchAds first
 * gives the request an id if it has none. It then maps each ad object to an AdInfo tagged with the
 * space id and the response's request id and uuid. Every failure, whether an HTTP error, an empty
 * body or an exception, ends in null, and fetchAds turns that into an empty list. Cache stores
 * strings in SharedPreferences under the key plus its version.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$BidResponse;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.protobuf.Internal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gets ads from the TapAD ad server: a bid for the request's space (POST JSON to /ad/bid on
 * UrlConfig.mainApiUrl), turned into AdInfos. It also keeps the loader's cache of bid responses
 * and shown trackIds (SharedPreferences "tapad_ad_cache").
 */
public final class AdRepository {
    /**
     * One client is shared by all calls, so OkHttp pools its connections and threads across
     * requests.
     */
    public static final OkHttpClient client = new OkHttpClient();
    public final Cache cache = new Cache();
    /** Ads to use when no bid can be had; none are kept. */
    public final List fallbackAds = new ArrayList<AdInfo>();

    public static final class Cache {
        /**
         * The preferences are looked up on each call, so AppContextHolder.context must be set
         * before any cache use.
         */
        private SharedPreferences prefs() {
            return AppContextHolder.context.getSharedPreferences("tapad_ad_cache", Context.MODE_PRIVATE);
        }

        /**
         * type is not read. The stored string comes back as an Object, or null when absent. For
         * example, key "a" with version 3 reads "a_3".
         */
        public Object get(String key, Class type, int version) {
            return prefs().getString(key + "_" + version, null);
        }

        public void put(String key, String value, int version) {
            prefs().edit().putString(key + "_" + version, value).apply();
        }

        /**
         * Drops every version of a key: remove("a") deletes "a_1" and "a_3", and also any key that
         * starts with "a_", such as "a_b_2".
         */
        void remove(String key) {
            SharedPreferences.Editor editor = prefs().edit();
            for (String stored : prefs().getAll().keySet()) {
                if (stored.startsWith(key + "_")) {
                    editor.remove(stored);
                }
            }
            editor.apply();
        }
    }

    public void removeCache(String key) {
        cache.remove(key);
    }

    public static String bidResponseKey(Long mediaId, long spaceId) {
        // Example: mediaId 7 and spaceId 42 give "bid_response_7_42", and a null mediaId gives
        // "bid_response_null_42".
        return "bid_response_" + mediaId + "_" + spaceId;
    }

    public static String trackIdsKey(Long mediaId, long spaceId) {
        return "track_ids_" + mediaId + "_" + spaceId;
    }

    public static void prepareRequest(AdRequest request, AdFormat format) {
        // An id that is already set is kept, so sending the same request again reuses it. format
        // is not consulted.
        if (request.requestId == null) {
            request.requestId = UUID.randomUUID().toString();
        }
    }

    /** The ads of a fresh bid; empty when the server has none or cannot be reached. */
    public static List fetchAds(AdRequest request, TapAdConfig config, AdFormat format) {
        prepareRequest(request, format);
        TapAdResp$BidResponse response = requestBidResponse(request, config, format);
        // Null means the bid failed. Both that and a bid with no ads return a new, empty list.
        if (response == null || response.getAdsCount() == 0) {
            return new ArrayList<AdInfo>();
        }
        return toAdInfoList(response.getAdsList(), request, config, response);
    }

    public static TapAdResp$BidResponse requestBidResponse(AdRequest request, TapAdConfig config) {
        // This public overload always sends SplashAd as the ad format.
        return requestBidResponse(request, config, AdFormat.SplashAd);
    }

    private static TapAdResp$BidResponse requestBidResponse(AdRequest request, TapAdConfig config, AdFormat format) {
        try {
            // JSONObject.put drops a key whose value is null, so a null userId or rewardName is
            // left out of the body.
            JSONObject body = new JSONObject()
                    .put("media_id", config.mMediaId)
                    .put("space_id", request.spaceId)
                    .put("request_id", request.requestId)
                    .put("ad_format", format.name())
                    .put("user_id", request.userId)
                    .put("reward_name", request.rewardName)
                    .put("reward_amount", request.rewardAmount);
            HashMap<String, Object> device = new HashMap<>();
            DeviceSettings.getInstance().putInto(device);
            body.put("device", new JSONObject(device));
            Request http = new Request.Builder()
                    .url(UrlConfig.resolve(UrlConfig.mainApiUrl, "/ad/bid"))
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // try-with-resources closes the response on every path, the early return included,
            // which frees its connection.
            try (Response response = client.newCall(http).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    TapADLogger.e("bid failed: HTTP " + response.code());
                    return null;
                }
                // bytes() reads the whole body into memory before parsing.
                return TapAdResp$BidResponse.parseFrom(response.body().bytes());
            }
        } catch (Exception e) {
            TapADLogger.e("bid failed", e);
            return null;
        }
    }

    public static List toAdInfoList(Internal.ProtobufList ads, AdRequest request, TapAdConfig config, TapAdResp$BidResponse response) {
        List<AdInfo> list = new ArrayList<>();
        for (Object ad : ads) {
            // Each AdInfo gets its own TrackBackData object, but all of them carry the same space
            // id, request id and uuid.
            TrackBackData data = new TrackBackData(request.spaceId, response.getRequestId(), response.getRequestUuid());
            list.add(new AdInfo((TapAdResp$AdObject) ad, data));
        }
        return list;
    }
}
