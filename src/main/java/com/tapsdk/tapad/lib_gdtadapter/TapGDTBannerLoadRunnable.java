/*
 * Starts a GDT banner load for the mediation layer and turns the SDK's callbacks into
 * load-listener and ad-listener events. It refuses to load when the GDT SDK has not initialised or
 * when the context is not an Activity, and it reports both cases through onLoadFail. When the SDK
 * delivers an ad, onADReceive wraps the shared bannerView in a TapGDTBannerInnerAd. It stores that
 * wrapper in the field that the click, close and exposure callbacks read.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc.IAdLoadListener;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.model.BannerAdLoadRunnable;

import java.util.Collections;

@Keep
public class TapGDTBannerLoadRunnable extends BannerAdLoadRunnable {
    
    UnifiedBannerView bannerView;
    /**
     * Stays null until onADReceive, so any click, close or exposure callback that arrives earlier
     * is dropped.
     */
    TapGDTBannerInnerAd ad;

    @Override
    protected void loadAd(@NonNull Context context, @NonNull DirichletAdRequest adRequest, @NonNull IAdLoadListener<DirichletBannerInnerAd> listener) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        Activity activity = null;
        if(context instanceof  Activity){
            activity = (Activity)context;
        }
        if( activity== null){
            listener.onLoadFail(9999, "context 上下文错误，请传入 activity");
            return;
        }
        bannerView = new UnifiedBannerView(activity, config.getNetworkSpaceId(), new UnifiedBannerADListener() {
            @Override
            public void onADClicked() {
                if(ad == null){
                    return;
                }
                ad.getListener().onClick(ad, null, null);
            }

            @Override
            public void onADClosed() {
                if(ad == null){
                    return;
                }
                ad.getListener().onClose(ad);
            }

            @Override
            public void onADExposure() {
                if(ad == null){
                    return;
                }
                ad.getListener().onShow(ad, bannerView);
            }

            @Override
            public void onADReceive() {
                ad = new TapGDTBannerInnerAd(bannerView);
                listener.onLoadSuccess(Collections.singletonList(ad));
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // No wrapper exists yet at this point, so the failure goes only to the load
                // listener, with GDT's own code and message.
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        // A width of -1 or 0 falls back to full parent width with wrapped height, and any
        // requested height is ignored. Otherwise a height of -1 or 0 becomes WRAP_CONTENT: a
        // request of 600 by 0 gives 600 by WRAP_CONTENT, while 600 by 150 is used as given.
        // innerShow later reads these params to size the banner.
        if (adRequest.expressViewAcceptedWidth == -1 || adRequest.expressViewAcceptedWidth == 0) {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            if(adRequest.expressViewAcceptedHeight == -1 || adRequest.expressViewAcceptedHeight == 0){
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(adRequest.expressViewAcceptedWidth, LayoutParams.WRAP_CONTENT));
            }
            else{
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(adRequest.expressViewAcceptedWidth, adRequest.expressViewAcceptedHeight));
            }
        }
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }
}
