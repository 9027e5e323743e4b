package com.tapsdk.tapad;

/** The banner's card host: ties the app-info card and the AdHostView to the icon binder. */
public final class BannerAdHostImpl implements BannerAdInfoCard.AdHost {
    public final AppIconBinder binder;
    public BannerAdInfoCard card;

    public BannerAdHostImpl(AppIconBinder binder) {
        this.binder = binder;
    }

    public void bind(AdHostView hostView) {
        card = hostView.contentView;
        binder.iconHolder = card;
        binder.progressHolder = hostView;
        binder.refreshView();
    }

    /** Download ads show the button, except while the download runs (status 2). */
    public boolean shouldShowDownloadButton() {
        return AdInteractionUtils.isDownloadInteraction(binder.adInfo)
                && (binder.downloader == null || binder.downloader.getDownloadStatus() != 2);
    }
}
