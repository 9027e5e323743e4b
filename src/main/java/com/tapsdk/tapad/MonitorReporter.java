/*
 * report copies the URL list and queues one task on app.util.BackgroundExecutor's executor, which
 * calls send for each URL in list order, so one slow URL delays the ones after it. send builds the
 * URL and headers, runs the GET synchronously, and answers whether the status was 2xx.
 * reportFailed sends without headers, and the instance method sendWithHeader does exactly what
 * report does.
 */
package com.tapsdk.tapad;

import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends monitor (tracking) URLs: one GET per URL on a background thread, with the extra params
 * appended to the query and the ad's dynamic headers set. Failures are logged and dropped.
 */
public final class MonitorReporter {
    /**
     * One client serves every report, so connections are pooled across calls.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public static final class Holder {
        public static final MonitorReporter INSTANCE = new MonitorReporter();
    }

    public static void report(List<String> urls, Map<String, ?> params, List<DynamicHeader> headers) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Because of this copy, a caller may change its list after report returns without touching
        // the queued sends.
        final List<String> copy = new ArrayList<>(urls);
        app.util.BackgroundExecutor.executor.execute(() -> {
            for (String url : copy) {
                send(url, params, headers);
            }
        });
    }

    public static void reportFailed(List<String> urls, Map<String, ?> params) {
        report(urls, params, null);
    }

    public void sendWithHeader(List<String> urls, Map<String, ?> params, List<DynamicHeader> headers) {
        report(urls, params, headers);
    }

    public static boolean send(String url, Map<String, ?> params, List<DynamicHeader> headers) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // Values pass through String.valueOf, so a null value is sent as the text
                    // null, and appendQueryParameter encodes both key and value.
                    uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            Request.Builder request = new Request.Builder().url(uri.build().toString());
            if (headers != null) {
                for (DynamicHeader h : headers) {
                    if (h != null && h.name != null && h.value != null) {
                        request.addHeader(h.name, h.value);
                    }
                }
            }
            // Closing the response returns its connection to the pool, and a non-2xx status gives
            // false without logging anything.
            try (Response response = client.newCall(request.build()).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            TapADLogger.e("MonitorReporter: " + url + " failed", e);
            return false;
        }
    }
}
