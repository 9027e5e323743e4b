/*
 * Builds the User-Agent string for SDK web requests and keeps a host white list that decides which
 * URLs get the SDK tag appended. initWhiteListAsync should run first: it stores the application
 * context that initUserAgent needs for the WebView default agent, and fills the white list on a
 * background executor. initUserAgent computes the agent once and trims it to its leading standard
 * browser part. getUserAgent then decides per URL and remote config whether to add the tag.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tapsdk.tapad.log.TapADLogger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgentProvider {

    public static final List<String> whiteList = Collections.synchronizedList(new ArrayList<>());
    public static final String[] defaultWhiteList = UrlConfig.hostWhiteList.clone();

    public volatile String userAgent = "";
    public WeakReference<Context> contextRef = null;

    public static final class SingletonHolder {
        public static final UserAgentProvider INSTANCE = new UserAgentProvider();
    }

    public String getUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Remote flag browser_ua_enable defaults to -1 here. When it is 1, only white-listed URLs
        // get the tag, and any other URL gets the bare agent, or "" if none is set yet. With any
        // other value every URL gets the tag, even while the agent is still empty.
        if (RemoteConfig.getValue("browser_ua_enable", Integer.class, -1).intValue() == 1) {
            boolean isInWhiteList = isInWhiteList(url);
            if (!isInWhiteList || TextUtils.isEmpty(userAgent)) {
                return TextUtils.isEmpty(userAgent) ? "" : userAgent;
            } else {
                return userAgent + " TapADNSdk/4.2.7.3";
            }
        } else {
            return userAgent + " TapADNSdk/4.2.7.3";
        }
    }

    /**
     * Matches by substring anywhere in the URL, so an entry can hit the host, path or query alike;
     * an empty list matches nothing.
     */
    public static boolean isInWhiteList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        for (int i = 0; i < whiteList.size(); i++) {
            if (url.contains(whiteList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void initUserAgent() {
        // Computed once: a non-empty agent is kept as it is.
        if (userAgent != null && userAgent.length() > 0) {
            return;
        }
        try {
            // Here the same flag defaults to 1, so without remote config the WebView agent is
            // used; if contextRef has not been set yet, userAgent stays empty.
            if (RemoteConfig.getValue("browser_ua_enable", Integer.class, 1).intValue() == 1) {
                if (contextRef != null && contextRef.get() != null) {
                    userAgent = WebSettings.getDefaultUserAgent(contextRef.get());
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }
        } catch (Throwable e) {
            userAgent = System.getProperty("http.agent");
        }
        // Keeps the last match of the standard Mozilla, AppleWebKit and browser/version pattern,
        // dropping any app-specific suffix after it; with no match the agent is left unchanged.
        Pattern pattern = Pattern.compile("^Mozilla/([0-9.]+) \\(([^;]+; )+[^)]+\\) AppleWebKit/([0-9.]+) \\(KHTML, like Gecko\\) (Version/([0-9.]+) )?(Chrome|Safari|Firefox|Edge)/([0-9.]+)( Mobile Safari/([0-9.]+))?");
        Matcher matcher = pattern.matcher(userAgent);
        while (matcher.find()) {
            userAgent = matcher.group();
        }
    }

    public void initWhiteListAsync(Context context) {
        // Only the application context is kept, and only weakly, so the caller's Activity is not
        // retained.
        contextRef = new WeakReference<>(context.getApplicationContext());
        new AsyncTasks.CallableTask<>(() -> loadWhiteList(context)).execute(AsyncTasks.backgroundExecutor, new WhiteListCallback());
    }

    private Boolean loadWhiteList(Context context) {
        try {
            // Clearing first makes a repeated load replace the list rather than append to it;
            // empty default entries are skipped.
            whiteList.clear();
            for (String s : defaultWhiteList) {
                if (!TextUtils.isEmpty(s)) {
                    whiteList.add(s);
                }
            }
            return true;
        } catch (Exception ex) {
            // If copying the defaults fails, the list falls back to the host of the main API URL
            // alone, and false is returned.
            try {
                URI uri = new URI(UrlConfig.mainApiUrl);
                whiteList.add(uri.getHost());
                TapADLogger.e("load localWhiteList err, wl add main api only");
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
