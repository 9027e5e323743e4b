/*
 * Shows an ad's landing page in a WebView that fills the screen, with an app banner below it for
 * app ads. onCreate reads the intent's "data" AdInfo, "landing_url" and "call_process_id", builds
 * the layout, binds the banner, then loads the page with the ad's landing headers. Web links load
 * in place and other schemes go to InteractionLauncher.openUri. Back walks the page history first,
 * and onDestroy releases the banner's binder and the WebView.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tapsdk.tapad.AdHostView;
import com.tapsdk.tapad.AppIconBinder;
import com.tapsdk.tapad.BannerActionHandler;
import com.tapsdk.tapad.BannerAdHostImpl;
import com.tapsdk.tapad.DownloadPresenter;
import com.tapsdk.tapad.InteractionLauncher;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's inner browser: the ad's landing page, with the advertised app's banner below it. Links to
 * apps open through the system. The click's download presenter comes over from
 * InteractionLauncher.pendingController when the start came from this process.
 */
public class BrowserActivity extends Activity {
    public AdInfo adInfo;
    public DownloadPresenter downloadPresenter;
    public AppIconBinder appIconBinder;
    public WebView webView;
    public View bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = getIntent().getParcelableExtra("data");
        String landingUrl = getIntent().getStringExtra("landing_url");
        // pendingController is a static of this process, so it is read only when the starter's
        // pid, passed in the intent, equals ours. A start from another process, or a missing extra
        // (-1), leaves downloadPresenter null.
        if (getIntent().getIntExtra("call_process_id", -1) == Process.myPid() && InteractionLauncher.pendingController != null) {
            downloadPresenter = InteractionLauncher.pendingController.get();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // http and https pages stay in the WebView (false); anything else, such as an
                // app's scheme, is handed to the system and consumed (true).
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                InteractionLauncher.openUri(BrowserActivity.this, url);
                return true;
            }
        });
        // Height 0 with weight 1 gives the page all the height the banner below does not take.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        bannerContainer = new FrameLayout(this);
        // Stays GONE for ads without an app, so the page fills the screen.
        bannerContainer.setVisibility(View.GONE);
        root.addView(bannerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // An ad for an app shows the app's card below the page, with its download controls.
        if (adInfo != null && adInfo.appInfo != null) {
            // With the click's presenter the banner shows the same download state as the click;
            // without one the binder is built from the ad alone.
            appIconBinder = downloadPresenter != null ? new AppIconBinder(this, downloadPresenter, adInfo) : new AppIconBinder(this, adInfo);
            BannerAdHostImpl host = new BannerAdHostImpl(appIconBinder);
            AdHostView.Builder builder = new AdHostView.Builder(this, adInfo);
            builder.callback = new BannerActionHandler(this);
            builder.adCallback = host;
            AdHostView hostView = new AdHostView(builder);
            ((FrameLayout) bannerContainer).addView(hostView.createView());
            // Bound only after the view is created and added to the container.
            host.bind(hostView);
            bannerContainer.setVisibility(View.VISIBLE);
        }

        // Stays empty when the ad has no landing headers; a repeated header name keeps its last
        // value.
        Map<String, String> headers = new HashMap<>();
        if (adInfo != null && adInfo.getLandingHeaderListWrapper() != null) {
            for (DynamicHeader h : adInfo.getLandingHeaderListWrapper()) {
                headers.put(h.name, h.value);
            }
        }
        // Without a landing URL the page stays blank while the banner still shows.
        if (landingUrl != null) {
            webView.loadUrl(landingUrl, headers);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The binder exists only for app ads, hence the null check; it is released before the
        // WebView is destroyed and before super.
        if (appIconBinder != null) {
            appIconBinder.release();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
