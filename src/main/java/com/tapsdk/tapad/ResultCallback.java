/*
 * The OkHttp callback for the reward verify call. On a 2xx answer with a body it fills the
 * ResultHolder from the JSON. On every path, failures included, it then passes the holder to the
 * RewardVerifier found in the request tag.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the reward verify answer into its holder and hands it to the RewardVerifier that made the
 * call (the call's tag). A failed call is not verified.
 */
public final class ResultCallback implements Callback {
    public final ResultHolder holder;

    public ResultCallback(ResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(call);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            // A non-2xx answer or a missing body leaves the holder's fields as they were when it
            // is delivered.
            if (r.isSuccessful() && r.body() != null) {
                JSONObject json = new JSONObject(r.body().string());
                holder.verified = json.optBoolean("verified");
                holder.rewardAmount = json.optInt("reward_amount");
                holder.rewardName = json.optString("reward_name");
            }
        } catch (Exception ignored) {
            // Reading or parsing fails before any field is set, so only verified is cleared and
            // the amount and name keep their earlier values.
            holder.verified = false;
        }
        deliver(call);
    }

    private void deliver(Call call) {
        // RewardVerifier.fetch sets this tag. A call without it delivers nothing.
        RewardVerifier verifier = call.request().tag(RewardVerifier.class);
        if (verifier != null) {
            verifier.deliver(holder);
        }
    }
}
