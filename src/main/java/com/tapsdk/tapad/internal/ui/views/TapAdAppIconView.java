/*
 * FrameLayout that stacks the icon image under a full-size progress overlay, which starts hidden.
 * bind loads the icon and sets the content description, setProgress passes values to the overlay,
 * and the click listener chooses download, pause or resume from the view's public state flags.
 * Only some of that state is kept here: setProgress sets progressCompleted and a click toggles
 * paused, but overlayShown and the overlay's visibility are never changed by this class and are
 * left to callers.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.AdInteractionUtils;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.ImageLoader;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * An app icon with a download progress overlay. For download ads a tap starts the download, and
 * while the overlay shows progress a tap pauses or resumes it.
 */
public class TapAdAppIconView extends FrameLayout {
    public final AppIconImageView iconImage;
    public final DownloadProgressOverlay progressOverlay;
    public boolean overlayShown;
    public boolean progressCompleted;
    public boolean paused;
    public OnDownloadClickListener downloadClickListener;

    public TapAdAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconImage = new AppIconImageView(context);
        iconImage.setBackgroundColor(Color.LTGRAY);
        // Added first, so it is drawn beneath the overlay added next.
        addView(iconImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressOverlay = new DownloadProgressOverlay(context);
        progressOverlay.setVisibility(GONE);
        addView(progressOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconSize(int sizeDp) {
        int size = DensityUtils.dpToPx(sizeDp);
        // Makes the icon a square of the given dp; the overlay keeps matching the parent.
        iconImage.setLayoutParams(new LayoutParams(size, size));
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        downloadClickListener = listener;
        // A null listener also removes the view's click handling.
        setOnClickListener(listener == null ? null : v -> {
            // If the overlay is not shown or the download has completed, a tap starts the
            // download; otherwise each tap flips paused, so the first tap during progress pauses
            // and the second resumes. paused is flipped before the listener is called.
            if (!overlayShown || progressCompleted) {
                listener.onDownloadClick();
            } else if (paused) {
                paused = false;
                listener.onResumeClick();
            } else {
                paused = true;
                listener.onPauseClick();
            }
        });
    }

    public void bind(AdInfo adInfo) {
        if (adInfo.appInfo != null && adInfo.appInfo.iconUrl != null) {
            iconImage.loadImage(adInfo.appInfo.iconUrl);
        }
        // The description is the app name only for download interactions that carry app info;
        // every other ad gets null.
        setContentDescription(AdInteractionUtils.isDownloadInteraction(adInfo) && adInfo.appInfo != null ? adInfo.appInfo.appName : null);
    }

    public AppIconImageView getAppIconView() {
        return iconImage;
    }

    /** progress 0..1; completed draws the overlay full. */
    public void setProgress(float progress, boolean completed) {
        progressCompleted = completed;
        // completed forces the overlay target to 1 whatever progress says, so setProgress(0.4f,
        // true) targets 1.
        progressOverlay.setProgress(completed ? 1f : progress);
    }

    public interface OnDownloadClickListener {
        void onPauseClick();

        void onResumeClick();

        void onDownloadClick();
    }

    /** The icon image; its picture is fetched in the background. */
    public static class AppIconImageView extends ImageView {
        public String url;

        public AppIconImageView(Context context) {
            super(context);
        }

        public void loadImage(String url) {
            // The url is recorded before the load starts, so it names the most recently requested
            // icon.
            this.url = url;
            ImageLoader.Requests.with(getContext()).load(url).into(this);
        }
    }
}
