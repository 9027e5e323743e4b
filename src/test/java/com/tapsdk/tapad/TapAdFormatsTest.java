/*
 * Drives the SDK's feed, splash, interstitial and banner ads end to end against the stub AdServer
 * under Robolectric. setUp points UrlConfig at the server, registers one image ad per space ID and
 * an empty bid list for the no-fill space, and initialises DirichletSdk only once, because the
 * resulting TapAdNative in TapTAPManagerHolder is static and shared by every test. Each test loads
 * an ad through that native, attaches its view to a fresh activity, and advances the paused main
 * looper. It then compares the callbacks collected in events with an exact ordered list. The last
 * tests cover a running download, no fill, and the win and loss notices the server records.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.lib_tapadadapter.TapTAPManagerHolder;
import com.tapsdk.tapad.stub.activity.Stub_Portrait_Activity;
import com.tapsdk.tapad.stub.server.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** TapAD's feed, splash, interstitial and banner ads, and bidding notices. */
@RunWith(RobolectricTestRunner.class)
public class TapAdFormatsTest {
    /** A media key long enough for the splash bid cache and the price cipher. */
    static final String MEDIA_KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /**
     * Each format has its own space ID so the stub server can answer each with its own bid list.
     * NO_FILL_SPACE gets an empty list, and DOWNLOAD_SPACE is filled inside its own test.
     */
    static final long FEED_SPACE = 7200001L;
    static final long SPLASH_SPACE = 7200002L;
    static final long INTERSTITIAL_SPACE = 7200003L;
    static final long BANNER_SPACE = 7200004L;
    static final long NO_FILL_SPACE = 7200005L;
    static final long DOWNLOAD_SPACE = 7200006L;

    Activity activity;
    TapAdNative adNative;
    /**
     * Listener callbacks are appended here in the order they fire. The assertions compare whole
     * lists, so both order and count matter.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Builds a one-ad bid list whose URLs all point at the stub server. It has bid price 100, an
     * expiry one hour ahead in seconds since the epoch (currentTimeMillis / 1000 + 3600), one 10
     * by 10 image, one view monitor URL and a landing URL. material_type 1 and interaction_type 3
     * are passed as given.
     */
    static JSONArray imageAd(String base) throws Exception {
        return new JSONArray().put(new JSONObject()
                .put("bid_price", 100)
                .put("expire_time", System.currentTimeMillis() / 1000L + 3600L)
                .put("material", new JSONObject().put("material_type", 1)
                        .put("images", new JSONArray().put(new JSONObject().put("image_url", base + "/no-image").put("width", 10).put("height", 10))))
                .put("view_monitor_urls", new JSONArray().put(base + "/ad/view"))
                .put("btn_interaction", new JSONObject().put("interaction_type", 3).put("landing_url", base + "/landing")));
    }

    @Before
    public void setUp() throws Exception {
        // AdServer.start returns the server's base URL, which becomes both configHost and
        // mainApiUrl so every SDK request reaches the stub.
        String base = AdServer.start();
        UrlConfig.configHost = UrlConfig.mainApiUrl = base;
        for (long space : new long[]{FEED_SPACE, SPLASH_SPACE, INTERSTITIAL_SPACE, BANNER_SPACE}) {
            AdServer.putBidAds(space, imageAd(base));
        }
        AdServer.putBidAds(NO_FILL_SPACE, new JSONArray());
        // Init runs only in the first test, and later tests reuse the static tapAdNative. The
        // listener is empty because success is seen by waiting for the holder to be set.
        if (TapTAPManagerHolder.tapAdNative == null) {
            DirichletSdk.init(RuntimeEnvironment.getApplication(), new DirichletAdConfig.Builder()
                    .withMediaId(1000001).withMediaName("game").withMediaKey(MEDIA_KEY).build(), new DirichletSdk.InitListener() {
                        @Override
                        public void onInitSuccess() {
                        }

                        @Override
                        public void onInitFail(int code, String message) {
                        }
                    });
            GdtGroupAdsTest.waitFor(() -> TapTAPManagerHolder.tapAdNative != null);
        }
        adNative = TapTAPManagerHolder.tapAdNative;
        // setup() takes a fresh plain activity through create, start and resume, giving each test
        // an empty content frame to attach ad views to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    /**
     * Attaches the view to the activity's content frame and advances the main looper's clock by
     * two seconds. This lets attach-time work and delayed show checks run before the caller
     * asserts.
     */
    void show(View view) {
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void feedAdReportsShowWhenVisibleAndClick() throws Exception {
        List<TapFeedAd> ads = new ArrayList<>();
        adNative.loadFeedAd(request(FEED_SPACE), new TapAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TapFeedAd> loaded) {
                ads.addAll(loaded);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Waits until either the load callback or onError has fired; on an error, ads stays empty
        // and get(0) fails the test.
        GdtGroupAdsTest.waitFor(() -> !ads.isEmpty() || !events.isEmpty());
        TapFeedAd ad = ads.get(0);
        ad.setInteractionListener(new TapFeedAd.AdInteractionListener() {
            @Override
            public void onAdShow(TapFeedAd ad) {
                events.add("show");
            }

            @Override
            public void onDistinctAdShow(TapFeedAd ad) {
                events.add("distinct show");
            }

            @Override
            public void onAdClick(TapFeedAd ad) {
                events.add("click");
            }
        });
        View view = ad.getFeedView(activity);
        // The view exists but is not attached, so a second of looper time must produce no
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("not on screen yet: " + events, events.isEmpty());

        show(view);
        view.performClick();

        // distinct show arrives before show, and the click follows both.
        assertEquals(List.of("distinct show", "show", "click"), events);
    }

    @Test
    public void splashLoadsShowsAndReportsClickAndSkip() throws Exception {
        List<TapSplashAd> ads = new ArrayList<>();
        adNative.loadSplashAd(request(SPLASH_SPACE), new TapAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(TapSplashAd ad) {
                ads.add(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        GdtGroupAdsTest.waitFor(() -> !ads.isEmpty() || !events.isEmpty());
        TapSplashAd ad = ads.get(0);
        ad.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdSkip() {
                events.add("skip");
            }

            @Override
            public void onAdTimeOver() {
                events.add("time over");
            }
        });
        ViewGroup view = (ViewGroup) ad.getSplashView(activity);
        show(view);
        // Child 0 is the clickable ad and child 1 the skip control. After the skip, ten seconds of
        // looper time must bring no time-over callback.
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("show", "click", "skip"), events);
    }

    @Test
    public void interstitialOpensItsScreenAndReportsShowClickClose() throws Exception {
        List<TapInterstitialAd> ads = new ArrayList<>();
        adNative.loadInterstitialAd(request(INTERSTITIAL_SPACE), new TapAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(TapInterstitialAd ad) {
                ads.add(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        GdtGroupAdsTest.waitFor(() -> !ads.isEmpty() || !events.isEmpty());
        TapInterstitialAd ad = ads.get(0);
        ad.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdError() {
                events.add("error");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdValidShow() {
                events.add("valid show");
            }
        });
        // show starts a Stub_Portrait_Activity by intent. Robolectric records the intent without
        // launching it, so the test builds that activity from the intent itself.
        ad.show(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Stub_Portrait_Activity.class.getName(), started.getComponent().getClassName());
        ActivityController<Stub_Portrait_Activity> screen = Robolectric.buildActivity(Stub_Portrait_Activity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ad's root is the first child of the new activity's content frame. Its child 0 takes
        // the click and child 1 closes the screen, which must then be finishing.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        assertTrue(screen.get().isFinishing());
        // Runs the rest of the lifecycle so the screen is torn down before the next test.
        screen.pause().stop().destroy();

        assertEquals(List.of("show", "valid show", "click", "close"), events);
    }

    /**
     * Loads one banner for spaceId and returns it, or null when onError fired instead; in that
     * case the error code is the new entry in events.
     */
    TapBannerAd loadBanner(long spaceId) throws Exception {
        List<TapBannerAd> ads = new ArrayList<>();
        adNative.loadBannerAd(request(spaceId), new TapAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(TapBannerAd ad) {
                ads.add(ad);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        GdtGroupAdsTest.waitFor(() -> !ads.isEmpty() || !events.isEmpty());
        return ads.isEmpty() ? null : ads.get(0);
    }

    @Test
    public void bannerShowsAndReportsShowClickClose() throws Exception {
        TapBannerAd ad = loadBanner(BANNER_SPACE);
        ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdValidShow() {
                events.add("valid show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        ViewGroup banner = (ViewGroup) ad.getBannerView();
        show(banner);
        // A click on the banner itself reports click. Its last child is the close control, and
        // after close the banner must have been detached from its parent.
        banner.performClick();
        banner.getChildAt(banner.getChildCount() - 1).performClick();

        assertEquals(List.of("show", "valid show", "click", "close"), events);
        assertEquals(null, banner.getParent());
    }

    @Test
    public void bannerHiddenAtItsValidShowCheckReportsItOnceSeen() throws Exception {
        TapBannerAd ad = loadBanner(BANNER_SPACE);
        ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdValidShow() { events.add("valid show"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
        });
        View banner = ad.getBannerView();
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        // A short idle lets the banner attach and report show. Hiding it then means the valid-show
        // check finds it invisible, and two more seconds pass without a valid show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        banner.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("show"), events);

        // Once the banner is visible again, the pending valid show is reported, exactly once.
        banner.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("show", "valid show"), events);
    }

    @Test
    public void pausedLoaderReportsNoFeedShowUntilResumed() throws Exception {
        List<TapFeedAd> ads = new ArrayList<>();
        adNative.loadFeedAd(request(FEED_SPACE), new TapAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TapFeedAd> loaded) {
                ads.addAll(loaded);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        GdtGroupAdsTest.waitFor(() -> !ads.isEmpty() || !events.isEmpty());
        TapFeedAd ad = ads.get(0);
        ad.setInteractionListener(new TapFeedAd.AdInteractionListener() {
            @Override
            public void onAdShow(TapFeedAd ad) {
                events.add("show");
            }

            @Override
            public void onDistinctAdShow(TapFeedAd ad) {
            }

            @Override
            public void onAdClick(TapFeedAd ad) {
            }
        });
        // While the native is paused, an attached feed view reports nothing. resume sits in
        // finally because the paused state belongs to the shared static native and would otherwise
        // carry into other tests.
        adNative.pause();
        try {
            show(ad.getFeedView(activity));
            assertTrue(events.toString(), events.isEmpty());
        } finally {
            adNative.resume();
        }
        // After resume, one second of looper time is enough for the held show to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("show"), events);
    }

    @Test
    public void bannerShownAgainDoesNotPauseItsRunningDownload() throws Exception {
        String base = AdServer.start();
        // The 4 MiB body (4 * 1024 * 1024 bytes) gives the download time to still be in progress
        // while the banner is detached and shown again.
        AdServer.putApk("banner7.apk", new byte[4 * 1024 * 1024]);
        // This ad has no images and uses interaction_type 1, with app_info naming a package and an
        // apk_url on the stub server; the banner built from it has the download button clicked
        // below.
        AdServer.putBidAds(DOWNLOAD_SPACE, new JSONArray().put(new JSONObject()
                .put("bid_price", 100)
                .put("material", new JSONObject().put("material_type", 1))
                .put("btn_interaction", new JSONObject().put("interaction_type", 1))
                .put("app_info", new JSONObject().put("package_name", "com.example.banner7").put("app_name", "Banner Game")
                        .put("apk_url", base + "/apk?name=banner7.apk"))));
        // The cast gives access to internal fields: the content view's download button and the
        // DownloadPresenter bound to the host.
        TapBannerAdImpl ad = (TapBannerAdImpl) loadBanner(DOWNLOAD_SPACE);
        View banner = ad.getBannerView();
        show(banner);
        ad.hostView.contentView.downloadButton.performClick();
        DownloadPresenter presenter = ad.host.binder.downloader;
        // The click must bring the presenter to status 2 before the banner is moved.
        GdtGroupAdsTest.waitFor(() -> presenter.getDownloadStatus() == 2);

        ((ViewGroup) banner.getParent()).removeView(banner);
        // The banner is detached and attached again. The test then allows 300 ms of real time for
        // background threads and drains the main looper, after which the status must still be 2.
        show(banner);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, presenter.getDownloadStatus());
        // Cancels the download so it does not keep running after the test.
        presenter.onEvent(new DownloadPresenter.AdCancelEvent());
    }

    @Test
    public void noFillAnswersOnErrorWithTheServersCode() throws Exception {
        // The no-fill space answers with an empty bid list. All three formats must then report
        // COMMON_NO_AD_ERROR's code to onError instead of loading.
        int noAd = SdkErrorType.COMMON_NO_AD_ERROR.errorCode.code;
        assertEquals(null, loadBanner(NO_FILL_SPACE));
        adNative.loadSplashAd(request(NO_FILL_SPACE), new TapAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(TapSplashAd ad) {
                events.add("loaded");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        adNative.loadInterstitialAd(request(NO_FILL_SPACE), new TapAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(TapInterstitialAd ad) {
                events.add("loaded");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // loadBanner already waited for its own error; this waits for the splash and interstitial
        // errors to bring the total to three.
        GdtGroupAdsTest.waitFor(() -> events.size() == 3);
        assertEquals(List.of("error " + noAd, "error " + noAd, "error " + noAd), events);
    }

    @Test
    public void winAndLossNoticesReachTheServer() throws Exception {
        // NOTICES is static and shared, so it is cleared before exactly three new notices are
        // counted.
        AdServer.NOTICES.clear();
        TapBannerAd won = loadBanner(BANNER_SPACE);
        TapBannerAd lost = loadBanner(BANNER_SPACE);
        Map<String, Object> win = new HashMap<>();
        win.put("expect_cost_price", 90);
        // The first banner gets a win notice with an expected cost of 90, and the second a loss
        // with reason 1 and a highest loss price of 120.
        won.sendWinNotification(win);
        Map<String, Object> loss = new HashMap<>();
        loss.put("lose_reason", 1);
        loss.put("highest_loss_price", 120);
        lost.sendLossNotification(loss);
        Map<String, Object> lossWithoutAd = new HashMap<>();
        // A loss can be sent without an ad object by passing the request's space_id, request_id
        // and req_uuid as JSON. The notice must also carry media ID 1000001, given at init.
        adNative.sendLossNotification("{\"space_id\":" + BANNER_SPACE + ",\"request_id\":\"r-1\",\"req_uuid\":\"u-1\"}", lossWithoutAd);
        GdtGroupAdsTest.waitFor(() -> AdServer.NOTICES.size() == 3);

        List<String> notices = new ArrayList<>(AdServer.NOTICES);
        // Each notice is looked up by a fragment only it contains, not by its position in the
        // list.
        String winNotice = find(notices, "/ad/win_notice?");
        assertTrue(winNotice, winNotice.contains("x_code=40207003") && winNotice.contains("track_id=track-" + BANNER_SPACE));
        // The __PRICE__ placeholder must have been replaced, leaving a price parameter in the URL.
        assertTrue(winNotice, !winNotice.contains("__PRICE__") && winNotice.contains("price="));
        String lossNotice = find(notices, "lose_reason=1");
        assertTrue(lossNotice, lossNotice.startsWith("/ad/loss_notice?") && lossNotice.contains("highest_loss_price=120"));
        String noAdLoss = find(notices, "request_id=r-1");
        assertTrue(noAdLoss, noAdLoss.startsWith("/ad/loss_notice?") && noAdLoss.contains("req_uuid=u-1")
                && noAdLoss.contains("space_id=" + BANNER_SPACE) && noAdLoss.contains("media_id=1000001"));
    }

    /**
     * Returns the first notice containing part. If none does, the AssertionError lists every
     * notice received, so the failure shows what did arrive.
     */
    static String find(List<String> notices, String part) {
        for (String notice : notices) {
            if (notice.contains(part)) {
                return notice;
            }
        }
        throw new AssertionError(part + " not in " + notices);
    }
}
