/*
 * Wraps a loaded GDT unified banner view so the Dirichlet mediation layer can show it, price it
 * and report on it. The load runnable builds this wrapper with a view that already carries the
 * requested layout size. innerShow copies that size into new frame parameters and attaches the
 * view to the activity's content frame. Pricing, extra info, validity and win/loss notices all
 * pass straight to the same view, and destroy clears the base state before destroying the view.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTBannerInnerAd extends DirichletBannerInnerAd {

    UnifiedBannerView bannerView;

    TapGDTBannerInnerAd(UnifiedBannerView view){
        bannerView = view;
    }

    @Override
    public void destroy() {
        super.destroy();
        bannerView.destroy();
    }

    @Override
    protected View getInternalBannerView() {
        // The listener is notified every time the view is fetched, so innerShow also fires this
        // notice before it attaches the banner.
        getListener().codebitGetView(this, bannerView);
        return bannerView;
    }

    @Override
    protected void innerShow(Activity activity, int gravity, int margin) {
        // Keeps the size the load gave the view from the request's accepted width and height.
        LayoutParams requested = bannerView.getLayoutParams();
        // Relies on the view already having layout params; the load runnable sets them in every
        // branch before it calls loadAD.
        FrameLayout.LayoutParams layoutParamsFit = new FrameLayout.LayoutParams(requested.width, requested.height);
        // gravity 0 docks the banner at the top, anything else at the bottom
        if (gravity == 0) {
            layoutParamsFit.setMargins(0, margin, 0, 0);
            layoutParamsFit.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            layoutParamsFit.setMargins(0, 0, 0, margin);
            layoutParamsFit.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        View internalBannerView = getInternalBannerView();
        ViewParent parent = internalBannerView.getParent();
        // A view can have only one parent, and addView throws if the banner is still attached from
        // an earlier show, so it is detached first.
        if(parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(internalBannerView);
        }
        FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.addView(internalBannerView, layoutParamsFit);
    }

    @Override
    protected long getEcpm() {
        return bannerView.getECPM();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(bannerView.getExtraInfo());
    }

    @Override
    public void innerLoss(long ecpm, String adnid, String lossReason) {
        bannerView.sendLossNotification(Utils.getLossMap(ecpm, adnid, lossReason));
    }

    @Override
    public void innerWin(long highestLossPrice, long expectCostPrice, String adnid) {
        bannerView.sendWinNotification(Utils.getWinMap(highestLossPrice, expectCostPrice));
    }

    @Override
    public boolean isValid() {
        return bannerView.isValid();
    }
}
