/*
 * fetch builds the verify body from the ad and the load request and returns a Call without
 * starting it, so the caller chooses whether to execute or enqueue it. ResultCallback reads this
 * verifier back from the request tag and calls deliver, which reposts to the main looper, so
 * onRewardVerified always runs on the main thread.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asks the ad server whether a reward is earned (POST JSON to /ad/reward_verify on
 * UrlConfig.mainApiUrl); the answer reaches its listener on the main thread.
 */
public final class RewardVerifier {
    public static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Listener listener;

    public interface Listener {
        void onRewardVerified(ResultHolder result);
    }

    public RewardVerifier(Listener listener) {
        this.listener = listener;
    }

    public Call fetch(AdRequest request, AdInfo adInfo) {
        JSONObject body = new JSONObject();
        try {
            body.put("media_id", adInfo.mediaId)
                    .put("space_id", request.spaceId)
                    .put("request_id", request.requestId)
                    .put("track_id", adInfo.trackId)
                    .put("user_id", request.userId)
                    .put("reward_name", request.rewardName)
                    .put("reward_amount", request.rewardAmount);
        } catch (Exception ignored) {
            // org.json refuses only non-finite numbers
        }
        // The tag is keyed by the RewardVerifier class, which is exactly the key ResultCallback
        // looks up.
        return client.newCall(new Request.Builder()
                .url(UrlConfig.resolve(UrlConfig.mainApiUrl, "/ad/reward_verify"))
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                .tag(RewardVerifier.class, this)
                .build());
    }

    /**
     * Package-private, so only code in this package, such as ResultCallback, can hand in a result.
     */
    void deliver(ResultHolder result) {
        mainHandler.post(() -> listener.onRewardVerified(result));
    }
}
