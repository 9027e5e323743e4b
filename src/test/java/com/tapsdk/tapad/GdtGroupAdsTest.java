/*
 * Exercises loading GDT-backed banner, interstitial and express feed ads through DirichletAdNative
 * against a local stub AdServer, then checks the exact order of listener events each ad reports.
 * setUp starts the server and registers one ad code per space id. It initialises the SDK only once
 * per process, creates a fresh activity, and binds a new DirichletAdNative to it. Every test loads
 * through `into`, polls with `waitFor` until a success or a failure arrives, attaches the shared
 * `recorder`, and drives clicks and dismissals by hand. `waitFor` idles the main looper on each
 * pass so that callbacks posted to it can run.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.ads.DirichletAdListener;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTManagerHolder;
import com.tapsdk.tapad.stub.server.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** GDT banner, interstitial and express feed through the group's loader. */
@RunWith(RobolectricTestRunner.class)
public class GdtGroupAdsTest {
    /**
     * Space ids that setUp maps to one GDT code each. NO_AD_SPACE maps to position "unsold", which
     * the last test expects to fail with code 5004.
     */
    static final long BANNER_SPACE = 7100001L;
    static final long INTERSTITIAL_SPACE = 7100002L;
    static final long FEED_SPACE = 7100003L;
    static final long NO_AD_SPACE = 7100004L;

    Activity activity;
    DirichletAdNative adNative;
    /**
     * Filled in call order by `recorder`. Each test compares the whole list, so an extra or
     * reordered callback fails it. JUnit builds a new instance per test, so the list starts empty
     * every time.
     */
    final List<String> events = new ArrayList<>();
    final DirichletAdListener recorder = new DirichletAdListener() {
        @Override
        public void onShow(DirichletAd ad, View view) {
            events.add("show");
        }

        @Override
        public void onClick(DirichletAd ad, View view, java.util.Map<String, Object> extra) {
            events.add("click");
        }

        @Override
        public void onClose(DirichletAd ad) {
            events.add("close");
        }

        @Override
        public void onRenderSuccess(DirichletAd ad, View view, float width, float height) {
            events.add("render");
            // Kept so the feed test can attach and click the view it was handed.
            rendered = view;
        }
    };
    View rendered;

    /**
     * Builds a one-entry code list. Only the position id and custom_config differ between spaces;
     * network_type and priority are the same for every entry.
     */
    static JSONArray gdtCode(String positionId, String customConfig) throws Exception {
        return new JSONArray().put(new JSONObject().put("network_type", 2).put("network_space_id", positionId)
                .put("priority", 1).put("custom_config", customConfig));
    }

    @Before
    public void setUp() throws Exception {
        // Points UrlConfig.configHost at the freshly started stub so the loads below are answered
        // with the codes registered next.
        UrlConfig.configHost = AdServer.start();
        AdServer.putAdCodes(BANNER_SPACE, gdtCode("3001", "{}"));
        // The insert_style in this custom_config comes back from getConfig().getInsertStyle() in
        // the interstitial test.
        AdServer.putAdCodes(INTERSTITIAL_SPACE, gdtCode("3002", "{\"insert_style\":1}"));
        AdServer.putAdCodes(FEED_SPACE, gdtCode("3003", "{}"));
        AdServer.putAdCodes(NO_AD_SPACE, gdtCode("unsold", "{}"));
        // initSuccess is static and stays set, so init runs for the first test only. The init
        // listener is empty, so completion is detected by polling the flag instead.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            DirichletSdk.init(RuntimeEnvironment.getApplication(), new DirichletAdConfig.Builder()
                    .withMediaId(1000001).withMediaName("game").withMediaKey(TapAdFormatsTest.MEDIA_KEY).build(), new DirichletSdk.InitListener() {
                        @Override
                        public void onInitSuccess() {
                        }

                        @Override
                        public void onInitFail(int code, String message) {
                        }
                    });
            waitFor(() -> TapGDTManagerHolder.initSuccess.get());
        }
        // A new activity per test keeps views added by earlier shows out of this test's content
        // tree.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adNative = DirichletAdManager.get().createAdNative(activity);
    }

    interface Condition {
        boolean met();
    }

    /**
     * Polls for up to 10 s. Each pass runs queued main-looper work and then sleeps 10 ms so
     * background loads can progress. The final assert reports "timed out" if the condition never
     * held.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.met());
    }

    /**
     * Adapts a load to two lists: successes are appended to `loaded`, and failures become "code
     * message" strings. Tests wait until either list is non-empty.
     */
    static <T> IAdIpc.IAdLoadListener<T> into(List<T> loaded, List<String> failures) {
        return new IAdIpc.IAdLoadListener<T>() {
            @Override
            public void onLoadSuccess(List<T> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onLoadFail(int code, String message) {
                failures.add(code + " " + message);
            }
        };
    }

    @Test
    public void bannerLoadsShowsAndPassesEventsOn() throws Exception {
        List<DirichletBannerInnerAd> ads = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        adNative.loadBannerAd(new DirichletAdRequest.Builder().withSpaceId(BANNER_SPACE).build(), into(ads, failures));
        waitFor(() -> !ads.isEmpty() || !failures.isEmpty());
        assertEquals(1, ads.size());
        DirichletBannerInnerAd ad = ads.get(0);
        ad.setAdListener(recorder);

        // Once the looper runs the posted work, the banner is expected as the last child of the
        // activity's content view.
        ad.show(activity, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // Clicking the banner reports "click". Clicking its first child reports "close" and
        // detaches the banner, which is why its parent is null afterwards.
        banner.performClick();
        ((ViewGroup) banner).getChildAt(0).performClick();

        assertEquals(List.of("show", "click", "close"), events);
        assertNull(banner.getParent());
    }

    @Test
    public void interstitialHalfScreenShowsAndPassesEventsOn() throws Exception {
        List<DirichletInterstitialInnerAd> ads = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        adNative.loadInterstitialAd(new DirichletAdRequest.Builder().withSpaceId(INTERSTITIAL_SPACE).build(), into(ads, failures));
        waitFor(() -> !ads.isEmpty() || !failures.isEmpty());
        DirichletInterstitialInnerAd ad = ads.get(0);
        // Confirms that insert_style 1 from the space's custom_config reached the loaded ad's
        // config.
        assertEquals(1, ad.getConfig().getInsertStyle());
        ad.setAdListener(recorder);

        ad.show(activity);
        // The half-screen interstitial is shown in a Dialog. The test clicks the first child of
        // its content for "click", and dismissing it then yields "close" after the looper idles.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void expressFeedRendersShowsAndPassesEventsOn() throws Exception {
        List<DirichletExpressFeedInnerAd> ads = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        adNative.loadExpressFeedAd(new DirichletAdRequest.Builder().withSpaceId(FEED_SPACE).build(), into(ads, failures));
        waitFor(() -> !ads.isEmpty() || !failures.isEmpty());
        DirichletExpressFeedInnerAd ad = ads.get(0);
        ad.setAdListener(recorder);

        // Rendering is synchronous: `rendered` is set by onRenderSuccess before render returns.
        ad.render(activity, new FeedOption());
        assertNotNull(rendered);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(rendered);
        // "show" is expected only after the rendered view is attached and the looper idles, giving
        // the order render, show, click.
        shadowOf(Looper.getMainLooper()).idle();
        rendered.performClick();

        assertEquals(List.of("render", "show", "click"), events);
    }

    @Test
    public void gdtNoAdAnswersLoadFail() throws Exception {
        List<DirichletBannerInnerAd> ads = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // The stub's "unsold" position makes the GDT load fail. The failure string is "5004 " plus
        // the message, because `into` joins code and message with a space.
        adNative.loadBannerAd(new DirichletAdRequest.Builder().withSpaceId(NO_AD_SPACE).build(), into(ads, failures));
        waitFor(() -> !ads.isEmpty() || !failures.isEmpty());
        assertTrue(ads.isEmpty());
        assertTrue(failures.get(0), failures.get(0).startsWith("5004 "));
    }
}
