/*
 * Builds the banner's view tree and reports its lifecycle events: a fixed-width or full-width
 * RelativeLayout holding the info card, an optional download header and a drawn close button. The
 * constructor points the tracker object's click callback at the same handler as a view click.
 * createView then adds attach and layout listeners. The first layout pass in which the banner is
 * visible calls trackExposure, which posts visibilityChecker one second later to confirm a valid
 * show. A set of once-only boolean flags keeps repeated layouts, checks and close taps from
 * reporting twice, and the show time is kept so a close can report how long the banner was seen.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Locale;

public final class AdHostView {
    @NonNull
    public final Context context;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final LayoutConfig config;
    @Nullable
    public final Callback callback;

    /**
     * Also read by runInteractionCheck, which casts it to BannerAdHostImpl to reach the download
     * state.
     */
    @Nullable
    public final BannerAdInfoCard.AdHost adCallback;

    @Nullable
    public final TapBannerAd.BannerInteractionListener interactionListener;

    /**
     * Assigned by createView; the ForwardingCallback it is given relays card events to this host.
     */
    @Nullable
    public BannerAdInfoCard contentView;

    @Nullable
    public HeaderView headerView;

    /**
     * Stays null until the root layout is attached to a window, so visibilityChecker and
     * runInteractionCheck do nothing before then.
     */
    @Nullable
    public RelativeLayout bannerLayout;


    /**
     * Only created when the button interaction info asks for a runtime monitor; otherwise null for
     * the life of the view.
     */
    @Nullable
    public InteractionHelper interactionHelper;

    // Lifecycle state
    public boolean released = false;
    /**
     * Used both for the time_to_show value and as the start of the view duration when the show was
     * never tracked.
     */
    public final long createTime;
    /**
     * Makes the layout listener handle only the first visible layout, even though it fires on
     * every layout pass.
     */
    public boolean lastVisible = false;

    // Exposure tracking flags (ensure once-only)
    public boolean exposureReported = false;
    public boolean trackerExposed = false;
    public boolean showTracked = false;
    public boolean closeTracked = false;

    // Visibility check (1s after exposure)
    public boolean visibleChecked = false;
    /**
     * When run before the layout is attached it returns without posting itself again. When the
     * banner is hidden it polls once a second until it is seen or the host is released; once seen,
     * it sends the valid-show event, the listener callback and the exposure tracker's valid-show
     * URLs.
     */
    public final Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            if (visibleChecked || bannerLayout == null) return;
            if (isViewVisible(bannerLayout)) {
                visibleChecked = true;
                try {
                    if (null != adInfo.trackBackData) {
                        HashMap<String, Object> extParams = new HashMap<>();
                        extParams.put("render_type", "banner_component");
                        extParams.put("layout_type", config.layoutType.name().toLowerCase(Locale.ROOT));
                        extParams.put("visibility_pixels", 0);
                        EventTracker.getInstance().trackValidShow(adInfo.trackBackData.requestId,
                                adInfo.trackId,
                                100,
                                1000L,
                                extParams
                        );
                    }
                } catch (Throwable ignored) {
                }
                // ad_valid_show
                notifyValidShow();
                try {
                    TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
                    if (trackerObj != null) {
                        ExposureTrackerObject exposureObj = trackerObj.exposureTracker;
                        if (exposureObj != null) {
                            // The flag is set before the report, so it is true even if report
                            // throws and the error is swallowed.
                            exposureObj.validShowReported = true;
                            exposureObj.report(exposureObj.validShowUrls, null,
                                    ExposureTrackerObject.buildViewParams(bannerLayout));
                        }
                    }
                } catch (Throwable ignored) {
                }
            } else if (!released) {
                // Hidden or covered at this check: looked at again a second later.
                bannerLayout.postDelayed(this, 1000);
            }
        }
    };

    // Time the show event was tracked; used for the view duration on close
    public long visibleStartTime = -1;

    // ── INNER BUILDER ──
    public static final class Builder {
        /**
         * The Builder has no build method; it is passed straight to the AdHostView constructor,
         * which fills in a default LayoutConfig when config is left null.
         */
        @NonNull
        public final Context context;
        @NonNull
        public final AdInfo adInfo;
        @Nullable
        public LayoutConfig config;
        @Nullable
        public Callback callback;
        @Nullable
        public BannerAdInfoCard.AdHost adCallback;
        @Nullable
        public TapBannerAd.BannerInteractionListener interactionListener;

        public Builder(@NonNull Context context, @NonNull AdInfo adInfo) {
            this.context = context;
            this.adInfo = adInfo;
        }

    }

    /**
     * Given to BannerAdInfoCard through ForwardingCallback for button actions; onClick and onClose
     * are also called directly by this class.
     */
    public interface Callback {
        void onResumeClick();

        void onActionClick(@NonNull AdInfo adInfo);

        void onPauseClick();

        void onClick(@NonNull AdInfo adInfo);

        void onClose();
    }

    public enum LayoutType {HORIZONTAL, VERTICAL}

    public static final class LayoutConfig {
        /**
         * A new config is horizontal and not dynamic, which is what a Builder with no config ends
         * up with.
         */
        public LayoutType layoutType = LayoutType.HORIZONTAL;
        public boolean dynamic = false;

        public static LayoutConfig create() {
            return new LayoutConfig();
        }

    }

    public AdHostView(@NonNull Builder builder) {
        context = builder.context;
        adInfo = builder.adInfo;
        // config is never null after construction, so layoutType can be read without checks
        // everywhere below.
        config = builder.config != null ? builder.config : LayoutConfig.create();
        callback = builder.callback;
        adCallback = builder.adCallback;
        interactionListener = builder.interactionListener;
        createTime = System.currentTimeMillis();
        // Runs here rather than in createView, so tracker-detected clicks reach onAdClicked even
        // before a view exists.
        bindTrackerCallback();
    }

    /**
     * Call once per host: each call builds new views and overwrites contentView, headerView and
     * interactionHelper, while the once-only flags are kept.
     */
    @NonNull
    public RelativeLayout createView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // A horizontal banner is a fixed 375 dp wide; a vertical one fills its parent's width.
        int layoutWidth = (config.layoutType == LayoutType.HORIZONTAL) ? DensityUtils.dp2px(375.0F) : RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        relativeLayout.setBackgroundColor(config.dynamic ? Color.WHITE : Color.WHITE);
        relativeLayout.setId(View.generateViewId());

        // ── 注册运行时交互监测器 ──
        try {
            // The whole monitor setup is inside the try, so any failure leaves the banner working
            // without a monitor.
            if (adInfo != null && adInfo.btnInteractionInfo != null
                    && InteractionUtils.needsInteractionMonitor(adInfo.btnInteractionInfo)) {
                interactionHelper = new InteractionHelper(context,
                        () -> runInteractionCheck(this));
                interactionHelper.detect(adInfo);
                // 挂载到 Window，必须等 View 真正附加到 Window 后才能调用
                relativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(@NonNull View v) {
                        interactionHelper.attach(relativeLayout);
                    }

                    @Override
                    public void onViewDetachedFromWindow(@NonNull View v) {
                        interactionHelper.detach(relativeLayout);
                    }
                });
                // 监听尺寸变化 → 重新执行交互检测
                relativeLayout.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                          oldLeft, oldTop, oldRight, oldBottom) -> {
                        // A layout pass that only moves the view keeps its width and height, so
                        // detection runs again only when the size changes.
                        if ((right - left) != (oldRight - oldLeft)
                                || (bottom - top) != (oldBottom - oldTop)) {
                            runInteractionCheck(this);
                        }
                });

            }
        } catch (Throwable ignored) {
        }

        // Vertical layout with contentView + header
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setId(View.generateViewId());
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        contentView = new BannerAdInfoCard(context, adInfo, new ForwardingCallback(this), adCallback);

        linearLayout.addView(contentView.buildView());
        boolean supportInteraction = AdInteractionUtils.isDownloadInteraction(adInfo);
        // The header is only added for download-type ads; other banners show the card alone.
        if (supportInteraction) {
            // headerView creation
            HeaderView.Config config = new HeaderView.Config();
            config.appIconSizeDp = 10;
            config.textSizeSp = 4;
            config.backgroundResId = HeaderView.defaultBackgroundResId;
            config.hostBackgroundColor = Color.WHITE;
            config.enabled = false;
            headerView = new HeaderView(context, config, adInfo);
            linearLayout.addView(headerView.rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        relativeLayout.addView(linearLayout);

        boolean clickable = InteractionUtils.isClickable(adInfo.btnInteractionInfo);
        relativeLayout.setClickable(clickable);
        // With clickable false the listener is cleared, so taps on the background do nothing.
        relativeLayout.setOnClickListener(clickable ? (this::onAdClicked) : null);

        // Added after the content, so RelativeLayout draws the button on top of the card at the
        // top-right corner.
        addCloseButton(relativeLayout);

        // Attach / detach / exposure observers
        relativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                // This is the only place bannerLayout is set, which is why the visibility check
                // and interaction checks wait for attachment.
                bannerLayout = relativeLayout;
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
            }
        });

        relativeLayout.addOnAttachStateChangeListener(new AttachStateListener(this));

        // Exposure listener: trigger trackExposure once view becomes visible
        relativeLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!lastVisible && !released && isViewVisible(relativeLayout)) {
                    lastVisible = true;
                    // ad_visibility_change: component is visible
                    trackVisibilityChange(true);
                    trackExposure(relativeLayout);
                }
            }
        });

        // A freshly built view has not been measured (width 0), so this is false here and the
        // layout listener normally does the first exposure.
        if (isViewVisible(relativeLayout)) {
            lastVisible = true;
            trackVisibilityChange(true);
            trackExposure(relativeLayout);
        }

        return relativeLayout;
    }

    /**
     * All five must hold: for example a laid-out view with alpha 0, or one whose ancestor is GONE
     * (isShown false), counts as not visible.
     */
    public static boolean isViewVisible(@NonNull View view) {
        return view.getVisibility() == View.VISIBLE
                && view.isShown()
                && view.getAlpha() > 0.0F
                && view.getWidth() > 0
                && view.getHeight() > 0;
    }

    /**
     * Track banner_visibility_change event
     *
     * @param visible true if the ad component becomes visible, false if hidden
     */
    public void trackVisibilityChange(boolean visible) {
        // Without trackBackData there is no request id to report, so nothing is sent; errors while
        // sending are logged, not thrown.
        if (adInfo == null || adInfo.trackBackData == null) {
            return;
        }
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("request_id", adInfo.trackBackData.requestId);
            params.put("track_id", adInfo.trackId);
            params.put("ad_type", "Banner");
            params.put("is_visible", visible);
            // Sends the platform constants, 0 (VISIBLE) when shown and 8 (GONE) when hidden.
            params.put("visibility_code", visible ? View.VISIBLE : View.GONE);
            EventTracker.getInstance().track("f2e556bc", params);
        } catch (Exception e) {
            TapADLogger.e("BannerViewComponent: Error tracking banner_visibility_change", e);
        }
    }

    /**
     * Draws a 16 dp square at the top-right with 6 dp margins, holding two 1×10 dp grey lines
     * rotated into an X.
     */
    public void addCloseButton(@NonNull RelativeLayout parent) {
        RelativeLayout closeButtonLayout = new RelativeLayout(context);
        closeButtonLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(16.0F), DensityUtils.dp2px(16.0F));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnParams.topMargin = DensityUtils.dp2px(6.0F);
        btnParams.rightMargin = DensityUtils.dp2px(6.0F);
        closeButtonLayout.setLayoutParams(btnParams);

        int lineSize = DensityUtils.dp2px(10.0F);
        int lineWidth = DensityUtils.dp2px(1.0F);

        View line1 = new View(context); // "/"
        line1.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams lineParams1 = new RelativeLayout.LayoutParams(lineWidth, lineSize);
        lineParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        line1.setLayoutParams(lineParams1);
        line1.setRotation(315f);

        View line2 = new View(context); // "\"
        line2.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams lineParams2 = new RelativeLayout.LayoutParams(lineWidth, lineSize);
        lineParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        line2.setLayoutParams(lineParams2);
        line2.setRotation(45f);
        line2.setScaleY(-1f);

        closeButtonLayout.addView(line1);
        closeButtonLayout.addView(line2);

        closeButtonLayout.setOnClickListener(this::onCloseClicked);
        // Dims the button to half alpha while pressed. Returning false leaves the event
        // unconsumed, so the click listener still fires.
        closeButtonLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });

        parent.addView(closeButtonLayout);
    }

    // ══════════════════════════════════════════════════════════
    //  Tracker callback binding
    // ══════════════════════════════════════════════════════════
    public void bindTrackerCallback() {
        // Both a view tap and a tracker-reported click land in onAdClicked, so they are reported
        // the same way.
        if (adInfo != null) {
            TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
            if (trackerObj != null) {
                trackerObj.clickCallback = this::onAdClicked;
            }
        }
    }

    /**
     * Nothing is tracked when no Callback was supplied; the click event and callback.onClick only
     * go out together.
     */
    private void onAdClicked(View view) {
        if (callback != null) {
            // An empty request id is sent when trackBackData is missing, rather than skipping the
            // click event.
            String requestId = adInfo.trackBackData != null
                    ? adInfo.trackBackData.requestId
                    : "";
            HashMap<String, Object> extParam = new HashMap<>();
            extParam.put("is_click_supplement", true);
            extParam.put("layout_type", config.layoutType.name().toLowerCase(Locale.ROOT));
            EventTracker.getInstance().trackClick(
                    requestId,
                    adInfo.trackId,
                    AdFormat.Banner,
                    extParam);
            callback.onClick(adInfo);
        }
    }

    // ── Exposure tracking ──

    /**
     * Runs interaction detection while the banner is attached to a window.
     */
    public static void runInteractionCheck(AdHostView hostView) {
        try {
            // Checking isAttachedToWindow as well covers the time after detach, when bannerLayout
            // still holds the old layout.
            if (hostView.interactionHelper == null || hostView.bannerLayout == null || !hostView.bannerLayout.isAttachedToWindow())
                return;

            // Only run detection if btnInteractionInfo is still valid
            if (hostView.adInfo != null && hostView.adInfo.btnInteractionInfo != null
                    && InteractionUtils.needsInteractionMonitor(hostView.adInfo.btnInteractionInfo)) {
                // Skip while the download presenter reports status 2
                if (hostView.adCallback != null) {
                    // If adCallback is some other AdHost type the cast throws; the catch below
                    // swallows it and the check is skipped.
                    AppIconBinder binder = ((BannerAdHostImpl) hostView.adCallback).binder;
                    DownloadPresenter presenter = binder.downloader;
                    boolean downloading = presenter != null && presenter.getDownloadStatus() == 2;
                    if (downloading) {
                        return;
                    }
                }
                // Detect → track if applicable → stop only when actually tracked
                hostView.interactionHelper.detect(hostView.adInfo);
                // The helper is stopped only after a successful report, so later size changes keep
                // retrying until detection tracks.
                if (hostView.interactionHelper.tracked) {
                    hostView.interactionHelper.stop();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Three independent once-only blocks, then the visibility check is scheduled. Each block sets
     * its flag before reporting, so an exception inside one is swallowed and not retried, and it
     * does not stop the others.
     */
    public void trackExposure(@NonNull View view) {
        if (!exposureReported) {
            exposureReported = true;
            // Use the exposure tracker when it is active, otherwise the view monitor URLs
            try {
                TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
                if (trackerObj != null && trackerObj.exposureTracker != null && trackerObj.exposureTracker.enabled) {
                    // The exposure tracker's URLs replace viewMonitorUrls when the tracker is
                    // enabled. If this path throws, the catch falls back to viewMonitorUrls.
                    trackerObj.exposureTracker.report(trackerObj.exposureTracker.exposureUrls, null,
                            ExposureTrackerObject.buildViewParams(view));
                } else if (adInfo.viewMonitorUrls != null && !adInfo.viewMonitorUrls.isEmpty()) {
                    MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
                }
            } catch (Throwable ignored) {
                if (adInfo.viewMonitorUrls != null && !adInfo.viewMonitorUrls.isEmpty()) {
                    MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
                }
            }
        }

        if (!trackerExposed) {
            trackerExposed = true;
            // Tracker report_exposure
            try {
                if (null != adInfo.trackBackData) {
                    HashMap<String, Object> extParams = new HashMap<>();
                    extParams.put("render_type", "banner_component");
                    extParams.put("layout_type", config.layoutType.name().toLowerCase(Locale.ROOT));
                    EventTracker.getInstance().trackImpression(adInfo.trackBackData.requestId, adInfo.trackId, extParams);
                }
            } catch (Throwable ignored) {
            }

            // Exposure tracker view report
            try {
                TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
                if (trackerObj != null && trackerObj.exposureTracker != null) {
                    trackerObj.exposureTracker.trackExposure(view);
                }
            } catch (Throwable ignored) {
            }
        }

        // Without trackBackData showTracked stays false, so neither the show event nor onAdShow
        // happens here.
        if (!showTracked && null != adInfo.trackBackData) {
            showTracked = true;
            try {
                HashMap<String, Object> extParams = new HashMap<>();
                long bidPrice = adInfo.bidPrice;
                if (bidPrice > 0) {
                    extParams.put("bid_price", bidPrice);
                }
                extParams.put("render_type", "banner_component");
                extParams.put("layout_type", config.layoutType.name().toLowerCase(Locale.ROOT));
                // Example: created at 1000 ms and shown at 1350 ms gives time_to_show 350.
                // Math.max keeps it at 0 if the clock moved backwards.
                extParams.put("time_to_show", Math.max(0, System.currentTimeMillis() - createTime));
                EventTracker.getInstance().trackShow(AdFormat.Banner, adInfo, extParams);

                // Start of the view duration reported on close
                visibleStartTime = System.currentTimeMillis();

            } catch (Throwable ignored) {
            }
            if (interactionListener != null && !showCallbackFired) {
                showCallbackFired = true;
                try {
                    interactionListener.onAdShow();
                } catch (Throwable e) {
                }
            }
        }
        if (!visibleChecked) {
            // Removing first keeps at most one pending check, even if trackExposure runs again
            // before the second passes.
            view.removeCallbacks(visibilityChecker);
            view.postDelayed(visibilityChecker, 1000);
        }
    }

    // ── Guard flags ──
    public boolean showCallbackFired = false;
    public boolean validShowFired = false;

    /**
     * Called from visibilityChecker; the flag limits onAdValidShow to once per host, and listener
     * errors are swallowed.
     */
    public void notifyValidShow() {
        if (interactionListener != null && !validShowFired) {
            validShowFired = true;
            try {
                interactionListener.onAdValidShow();

            } catch (Throwable e) {
            }
        }
    }

    // ── Close / Track ──
    private void onCloseClicked(View view) {
        // closeTracked limits the close event to the first tap. The onClose callback and helper
        // release below run on every tap.
        if (!closeTracked && adInfo.trackBackData != null) {
            long nowTimeTracker = System.currentTimeMillis();
            // Example: shown at 5000 ms and closed at 8200 ms gives a view_duration of 3200. If
            // the show was never tracked (-1), createTime is used instead.
            long validStart = visibleStartTime > 0 ? visibleStartTime : createTime;
            long viewDuration = Math.max(0, nowTimeTracker - validStart);

            // Track ad_view with ad_interaction_type: "close_button"
            HashMap<String, Object> extParams = new HashMap<>();
            extParams.put("view_duration", viewDuration);
            extParams.put("layout_type", config.layoutType.name().toLowerCase(Locale.ROOT));
            extParams.put("close_component", "close_button");
            closeTracked = true;
            EventTracker.getInstance().trackClose(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.Banner, "manual", "close_button", extParams);
        }
        if (callback != null) callback.onClose();
        if (interactionHelper != null) {
            try {
                interactionHelper.release();
            } catch (Throwable ignored) {
            }
        }
    }

}
