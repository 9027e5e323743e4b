/*
 * A DialogFragment holding one WebView. newInstance packs the URL, minimise flag, headers and ad
 * into the arguments. onStart sizes the window from the minimise flag, and onCreateView builds the
 * page and loads it from the arguments. Link clicks go through openExternal, which may dismiss the
 * dialog after the listener opens an app link. Build it with newInstance, because the other steps
 * read getArguments without a null check.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web page in a dialog over the current screen: full screen, or the lower half when minimised.
 * Links to web pages open inside it; any other link (an app's scheme) goes to the listener, and
 * a landing page closes itself once the listener has opened it.
 */
public class WebPageDialog extends DialogFragment {
    public static final String TAG = "WebPageDialog";

    public interface Listener {
        /** Opens a link the page can't show; true when it was opened. */
        boolean onExternalUrl(String url);
    }

    /**
     * Not part of the arguments, so a dialog the system recreates has no listener until it is set
     * again. While it is null, non-web links are swallowed and nothing opens.
     */
    public Listener listener;
    public WebView webView;

    public WebPageDialog() {
    }

    public static WebPageDialog newInstance(String url, boolean minimize, List<DynamicHeader> headers, AdInfo adInfo) {
        WebPageDialog dialog = new WebPageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("argument_url", url);
        // Always on here, so an app link the listener opens closes the dialog.
        bundle.putBoolean("argument_auto_close", true);
        bundle.putBoolean("argument_is_landing_page", true);
        bundle.putBoolean("argument_minimize", minimize);
        if (headers != null) {
            // Copied into an ArrayList, which is Serializable, so the Bundle can hold it.
            bundle.putSerializable("argument_headers", new ArrayList<>(headers));
        }
        if (adInfo != null) {
            bundle.putParcelable("argument_list_adinfo", adInfo);
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            boolean minimize = getArguments().getBoolean("argument_minimize");
            // Minimised takes half the display height (1920 px gives 960 px); otherwise the window
            // takes the whole height. Bottom gravity pins the half-height window to the screen's
            // bottom.
            int height = minimize ? getResources().getDisplayMetrics().heightPixels / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning openExternal's result lets the WebView load web links itself and stops
                // it for other schemes.
                return openExternal(request.getUrl().toString());
            }
        });
        Map<String, String> headers = new HashMap<>();
        // Absent when newInstance got null headers; the page then loads without extra headers.
        List<DynamicHeader> list = (List<DynamicHeader>) args.getSerializable("argument_headers");
        if (list != null) {
            for (DynamicHeader h : list) {
                headers.put(h.name, h.value);
            }
        }
        String url = args.getString("argument_url");
        if (url != null) {
            webView.loadUrl(url, headers);
        }
        return webView;
    }

    /** Web links stay in the page (false); other links go to the listener (true). */
    public boolean openExternal(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // Dismisses only when a listener exists, reports the link as opened, and auto close is on.
        // dismissAllowingStateLoss lets this run after state is saved. The link is consumed (true)
        // in every case.
        if (listener != null && listener.onExternalUrl(url) && getArguments().getBoolean("argument_auto_close")) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulled so the field never refers to a destroyed WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
