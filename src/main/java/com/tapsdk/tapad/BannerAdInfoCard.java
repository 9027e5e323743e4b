/*
 * Builds a banner ad's info card entirely in code inside a RelativeLayout: app icon, title row
 * with a small styled button, optional description, and an optional download button. buildView
 * creates the tree once and caches it in rootView, so later calls return the same views. Taps on
 * the icon, card or download button are recorded through EventTracker and then forwarded to the
 * host view's callback, which is reached by casting actionListener to ForwardingCallback. Download
 * button text comes from ButtonTextResolver using the downloader of the binder inside the adHost.
 * updateDownloadButton refreshes that text, the shake icon and the button's visibility.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.HashMap;
import java.util.Locale;

public final class BannerAdInfoCard {

    /**
     * Declares no methods; the card casts instances to BannerAdHostImpl to reach its binder and
     * its download button rule.
     */
    public interface AdHost {}

    /**
     * Declares no methods; the click handlers cast instances to ForwardingCallback to reach the
     * hostView and its callback.
     */
    public interface CardListener {}

    @NonNull
    public final Context context;
    @NonNull
    public final AdInfo adInfo;
    @Nullable
    public final AdHost adHost;
    @Nullable
    public final CardListener actionListener;
    /**
     * Assigned by createIconView. It stays null when buildView stops early because no app info
     * exists.
     */
    @Nullable
    public TapAdAppIconView iconView;
    /**
     * Set only when shouldShowDownloadButton was true during buildView. Otherwise it stays null
     * and updateDownloadButton has nothing to touch.
     */
    @Nullable
    public TextView downloadButton;
    /**
     * Filled in buildView before createIconView runs, so the icon loading fallback can use its
     * icon URL.
     */
    @Nullable
    public AppInfoDetail appInfo;
    /**
     * Cache of the built tree. Its being non-null is what makes buildView idempotent.
     */
    @Nullable
    public RelativeLayout rootView;

    /**
     * Builds no views here; all views are created lazily by buildView.
     */
    public BannerAdInfoCard(@NonNull Context context, @NonNull AdInfo adInfo,
                            @Nullable CardListener actionListener,
                            @Nullable AdHost adHost) {
        this.context = context;
        this.adInfo = adInfo;
        this.actionListener = actionListener;
        this.adHost = adHost;
    }


    @NonNull
    public final RelativeLayout buildView() {
        // Only the first call builds anything. Later calls skip straight to returning the cached
        // root, even if adInfo's data has changed.
        if (rootView == null) {
            appInfo = AppInfoDetail.from(adInfo);

            // Missing app info yields a cached, GONE, empty layout. This result is also cached, so
            // the card never retries, and iconView and downloadButton stay null.
            if (appInfo == null) {
                rootView = new RelativeLayout(context);
                rootView.setVisibility(View.GONE);
                return rootView;
            }

            // 创建主布局
            RelativeLayout root = new RelativeLayout(context);
            // dpToPx converts each dp value to pixels, so the padding scales with screen density.
            // The right side gets 28dp, against 10dp on the left.
            root.setPadding(
                DensityUtils.dpToPx(10.0F),    // 左 10dp
                DensityUtils.dpToPx(12.0F),    // 上 12dp
                DensityUtils.dpToPx(28.0F),    // 右 28dp
                DensityUtils.dpToPx(10.0F)     // 下 10dp
            );
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            root.setLayoutParams(rootParams);
            // Gives the root a generated id unique within the process so it can be referenced by
            // relative rules.
            root.setId(View.generateViewId());

            // 创建内容容器（水平排列）
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.setId(View.generateViewId());
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Pins the horizontal content row to the top of the root RelativeLayout.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.setLayoutParams(contentParams);

            // 1. 应用图标
            iconView = createIconView();
            contentLayout.addView(iconView);

            // 间距（图标和文字之间）
            View spacingView1 = new View(context);
            LinearLayout.LayoutParams spacingParams1 = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(10.0F),
                LinearLayout.LayoutParams.MATCH_PARENT
            );
            spacingView1.setLayoutParams(spacingParams1);
            contentLayout.addView(spacingView1);

            // 2. 文字区域（垂直排列）
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER_VERTICAL);

            // 标题行（标题文字 + 按钮）
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleText.setTextColor(0xFF333333);
            titleText.setTypeface(null, Typeface.NORMAL);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setIncludeFontPadding(false);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            titleText.setLayoutParams(titleParams);
            // The title is single-line and ellipsized at the end, so long titles are cut with an
            // ellipsis instead of wrapping into the description.
            titleText.setText(appInfo != null ? appInfo.title : "");
            titleLayout.addView(titleText, titleParams);

            // 标题行右侧按钮
            AdButtonBuilder.Style style = new AdButtonBuilder.Style();
            style.backgroundColor = 0x26000000;
            style.paddingVertical = 2;
            style.cornerRadius = 2;
            style.iconSpacing = 2;
            style.textSizeSp = 10;
            style.paddingHorizontal = 8;
            style.textColor = Color.WHITE;
            style.boldText = true;
            style.showIcon = false;

            // The builder may return null; the title row then holds only the title text.
            LinearLayout buttonRoot = AdButtonBuilder.build(context, adInfo, style);
            if (buttonRoot != null) {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Adds a 2dp gap between the title and the small button.
                buttonParams.leftMargin = DensityUtils.dpToPx(2.0F);
                titleLayout.addView(buttonRoot, buttonParams);
            }

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textLayout.addView(titleLayout, titleLayoutParams);

            // 间距（标题和description之间）
            View spacingView = new View(context);
            LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(2.0F)
            );
            spacingView.setLayoutParams(spacingParams);
            textLayout.addView(spacingView);

            // 描述文字
            TextView descriptionText = new TextView(context);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descriptionText.setTextColor(0xFF999999);
            descriptionText.setTypeface(null, Typeface.NORMAL);
            descriptionText.setSingleLine(true);
            descriptionText.setEllipsize(TextUtils.TruncateAt.END);
            descriptionText.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            descriptionText.setLayoutParams(descriptionParams);
            // An empty or null description is hidden with GONE, so it takes no space and the title
            // row alone sets the text block's height.
            if (!TextUtils.isEmpty(appInfo.description)) {
                descriptionText.setText(appInfo.description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }
            textLayout.addView(descriptionText);

            // Zero width with weight 1 lets the text block take exactly the width left after the
            // icon, spacers and download button. Long text is therefore ellipsized instead of
            // pushing the button off screen.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                0, // 使用 weight 填充剩余空间
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
            );
            textLayout.setLayoutParams(textLayoutParams);
            contentLayout.addView(textLayout);

            // 满足条件时显示下载按钮
            if (shouldShowDownloadButton()) {
                // 间距（文字和按钮之间）
                View spacingView2 = new View(context);
                // Adds an 8dp gap between the text block and the download button; it is added only
                // together with the button.
                LinearLayout.LayoutParams spacingParams2 = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(8.0F),
                    LinearLayout.LayoutParams.MATCH_PARENT
                );
                spacingView2.setLayoutParams(spacingParams2);
                contentLayout.addView(spacingView2);

                // 3. 下载按钮
                downloadButton = createDownloadButton();
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                contentLayout.addView(downloadButton, buttonParams);
            }

            root.addView(contentLayout);
            // rootView is assigned only after the tree is complete, so a partly built tree is
            // never cached.
            rootView = root;
        }

        return rootView;
    }

    /**
     * Shows a 20dp, white-tinted animated shake icon left of the text only when the ad's button
     * interaction enables shake and the text is non-empty; otherwise it clears all compound
     * drawables. Because of this, calling it again after the text or interaction changes also
     * removes a stale icon.
     */
    public final void applyShakeAnimation(@NonNull TextView buttonText) {
        boolean supportsShake = adInfo != null
            && adInfo.btnInteractionInfo != null
            && InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo);
        boolean hasText = buttonText.getText() != null && buttonText.getText().length() > 0;

        if (supportsShake && hasText) {
            try {
                int resId = R.drawable.tapad_anim_new_shake;
                Drawable drawable = buttonText.getResources().getDrawable(resId);
                int iconSize = DensityUtils.dpToPx(20.0F);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // must be set explicitly first.
                drawable.setBounds(0, 0, iconSize, iconSize);
                drawable.setTint(Color.WHITE);
                buttonText.setCompoundDrawables(drawable, null, null, null);
            } catch (Throwable e) {
                // Any failure loading or tinting the animated drawable falls back to the static
                // composite icon at its intrinsic size.
                buttonText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.tapad_ic_shake_motion_composite, 0, 0, 0);
            }
            buttonText.setCompoundDrawablePadding(DensityUtils.dpToPx(4.0F));
        } else {
            buttonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Also stores the new view in the iconView field, replacing any earlier one. Listener choice
     * depends on whether the ad is a download interaction.
     */
    @NonNull
    public final TapAdAppIconView createIconView() {
        iconView = new TapAdAppIconView(context, null);

        // 设置图标大小
        int iconSize = DensityUtils.dpToPx(48.0F);
        // setIconSize receives the raw 48, while the layout params below use the pixel value from
        // dpToPx.
        iconView.setIconSize(48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconView.setLayoutParams(iconParams);

        // 设置下载监听器
        if (AdInteractionUtils.isDownloadInteraction(adInfo)) {
            // For download ads the icon's own controls drive the flow: pause and resume go to the
            // host callback, and a download tap is tracked as a non-supplement click before
            // onActionClick.
            iconView.setOnDownloadClickListener(new TapAdAppIconView.OnDownloadClickListener() {
                @Override
                public void onPauseClick() {
                    if (actionListener != null) {
                        // Assumes actionListener is a ForwardingCallback. Any other
                        // implementation throws ClassCastException here.
                        AdHostView.Callback callback = ((ForwardingCallback) actionListener).hostView.callback;
                        if (callback != null) {
                            callback.onPauseClick();
                        }
                    }
                }

                @Override
                public void onResumeClick() {
                    if (actionListener != null) {
                        AdHostView.Callback callback = ((ForwardingCallback) actionListener).hostView.callback;
                        if (callback != null) {
                            callback.onResumeClick();
                        }
                    }
                }

                @Override
                public void onDownloadClick() {
                    if (actionListener != null) {
                        AdHostView hostView = ((ForwardingCallback) actionListener).hostView;
                        if (hostView.callback != null) {
                            TrackBackData trackBackData = hostView.adInfo.trackBackData;
                            // When trackBackData is missing, the click is tracked with an empty
                            // request id instead of being skipped.
                            String requestId = trackBackData != null ? trackBackData.requestId : "";
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("is_click_supplement", Boolean.FALSE);
                            // Locale.ROOT keeps the lowercasing independent of the device
                            // language, so an enum constant such as ABC_DEF always becomes
                            // abc_def.
                            params.put("layout_type", hostView.config.layoutType.name().toLowerCase(Locale.ROOT));
                            EventTracker.getInstance().trackClick(requestId, hostView.adInfo.trackId, AdFormat.Banner, params);
                            hostView.callback.onActionClick(hostView.adInfo);
                        }
                    }
                }
            });
            iconView.setClickable(true);
        } else {
            // For non-download ads the icon has no download listener, and a tap on it counts as a
            // card click, tracked as a supplementary click.
            iconView.setOnDownloadClickListener(null);
            iconView.setClickable(true);
            iconView.setOnClickListener(this::onCardClick);
        }

        // 加载图标
        try {
            iconView.bind(adInfo);
        } catch (Exception e) {
            // A bind failure is logged and does not abort card creation; the icon may stay empty.
            TapADLogger.e("BannerAdInfoCard: Failed to load icon", e);
            // 如果加载失败，尝试从 appInfo 获取图标 URL
            if (appInfo != null && !TextUtils.isEmpty(appInfo.iconUrl)) {
                // The fallback loads the icon from appInfo.iconUrl. It only works when appInfo is
                // already set, as it is in buildView, and the inner icon view exists.
                if (iconView.getAppIconView() != null) {
                    iconView.getAppIconView().loadImage(appInfo.iconUrl);
                }
            }
        }

        return iconView;
    }

    @NonNull
    public final TextView createDownloadButton() {
        // Builds a green rounded TextView whose initial text is resolved from the host binder's
        // downloader. It shows the default text when there is no host, no downloader or no usable
        // context.
        TextView button = new TextView(context);
        // 默认显示"下载"，由 updateDownloadButton() 根据 Downloader 状态更新
        String buttonText = "下载";
        if (adHost != null) {
            try {
                // Any exception here, including a failed cast or a resolver error, is swallowed
                // and leaves the default text.
                BannerAdHostImpl bannerHost = (BannerAdHostImpl) adHost;
                AppIconBinder iconBinder = bannerHost.binder;
                if (iconBinder.downloader != null) {
                    // Prefers the context from contextRef and falls back to the binder's
                    // application context when contextRef yields null.
                    Context activityContext = iconBinder.contextRef.get();
                    if (activityContext == null) {
                        activityContext = iconBinder.appContext;
                    }
                    if (activityContext != null) {
                        buttonText = new ButtonTextResolver(activityContext, bannerHost.binder.downloader, bannerHost.binder.adInfo).resolveText();
                    }
                }
            } catch (Exception e) {
                // 使用默认文案
            }
        }
        button.setText(buttonText);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setTypeface(null, Typeface.BOLD);

        // 设置背景（绿色圆角）
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF00CDBA); // 绿色 #00CDBA
        // Corner radius is 6dp, converted to pixels like the padding below.
        drawable.setCornerRadius(DensityUtils.dpToPx(6.0F));
        button.setBackground(drawable);

        // 设置内边距
        int horizontalPadding = DensityUtils.dpToPx(16.0F);
        int verticalPadding = DensityUtils.dpToPx(5.0F);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        button.setGravity(Gravity.CENTER);

        // 应用抖动动画
        applyShakeAnimation(button);

        // 设置点击事件
        button.setOnClickListener(this::onDownloadClick);
        // Dims the button to 70% opacity while pressed and restores it on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener still fires.
        button.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.7f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        });

        return button;
    }

    /**
     * 更新下载按钮的文字与可见性
     * 根据 Downloader 的状态更新按钮文字
     */
    public final void updateDownloadButton() {
        // The text is refreshed only when a host exists; visibility below is refreshed whenever
        // the button exists. The button is never created here, so a card built without it cannot
        // gain one later.
        if (downloadButton != null && adHost != null) {
            String buttonText = "下载";
            try {
                BannerAdHostImpl bannerHost = (BannerAdHostImpl) adHost;
                AppIconBinder iconBinder = bannerHost.binder;
                if (iconBinder.downloader != null) {
                    Context activityContext = iconBinder.contextRef.get();
                    if (activityContext == null) {
                        activityContext = iconBinder.appContext;
                    }
                    if (activityContext != null) {
                        buttonText = new ButtonTextResolver(activityContext, bannerHost.binder.downloader, bannerHost.binder.adInfo).resolveText();
                    }
                }
            } catch (Exception e) {
                // 使用默认文案
            }
            downloadButton.setText(buttonText);
            applyShakeAnimation(downloadButton);
        }
        if (downloadButton != null) {
            // Re-evaluates the show rule on each call, so the button can hide or reappear as the
            // host's state changes.
            int visibility = shouldShowDownloadButton() ? View.VISIBLE : View.GONE;
            downloadButton.setVisibility(visibility);
        }
    }

    /**
     * A tap on the card body is tracked as a supplementary click (is_click_supplement true) before
     * onActionClick runs. Nothing happens without a listener or callback.
     */
    private void onCardClick(View v) {
        if (actionListener != null) {
            AdHostView hostView = ((ForwardingCallback) actionListener).hostView;
            if (hostView.callback != null) {
                TrackBackData trackBackData = hostView.adInfo.trackBackData;
                String requestId = trackBackData != null ? trackBackData.requestId : "";
                HashMap<String, Object> params = new HashMap<>();
                params.put("is_click_supplement", Boolean.TRUE);
                params.put("layout_type", hostView.config.layoutType.name().toLowerCase(Locale.ROOT));
                EventTracker.getInstance().trackClick(requestId, hostView.adInfo.trackId, AdFormat.Banner, params);
                hostView.callback.onActionClick(hostView.adInfo);
            }
        }
    }

    /**
     * The card-click handler lets exceptions propagate. This one catches and logs them, so a
     * failed cast, tracking call or onActionClick never escapes the click dispatch. The click is
     * tracked as non-supplementary before onActionClick runs.
     */
    private void onDownloadClick(View v) {
        if (actionListener != null) {
            try {
                AdHostView hostView = ((ForwardingCallback) actionListener).hostView;
                if (hostView.callback != null) {
                    TrackBackData trackBackData = hostView.adInfo.trackBackData;
                    String requestId = trackBackData != null ? trackBackData.requestId : "";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("is_click_supplement", Boolean.FALSE);
                    params.put("layout_type", hostView.config.layoutType.name().toLowerCase(Locale.ROOT));
                    EventTracker.getInstance().trackClick(requestId, hostView.adInfo.trackId, AdFormat.Banner, params);
                    hostView.callback.onActionClick(hostView.adInfo);
                }
            } catch (Exception e) {
                TapADLogger.e("BannerAdInfoCard: Failed to handle download click", e);
            }
        }
    }

    /**
     * With a host, the decision is delegated to BannerAdHostImpl's rule; without one, it depends
     * only on whether the ad is a download interaction.
     */
    public final boolean shouldShowDownloadButton() {
        if (adHost != null) {
            // 使用 adHost 的统一判定方法
            return ((BannerAdHostImpl) adHost).shouldShowDownloadButton();
        }
        // 回退方案：直接判断
        boolean shouldShow = AdInteractionUtils.isDownloadInteraction(adInfo);
        return shouldShow;
    }

}
