/*
 * Loads a GDT unified interstitial and turns its callbacks into Dirichlet load and ad-listener
 * events. After the SDK-initialisation check, it creates the interstitial with the context cast
 * straight to Activity, so callers must pass an Activity. onADReceive wraps the loader in a
 * TapGDTInterstitialInnerAd and stores it in a field that the exposure, click, close and render
 * callbacks read. Until that happens, those callbacks are dropped.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc.IAdLoadListener;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.model.InterstitialAdLoadRunnable;

import java.util.Collections;

@Keep
public class TapGDTInterstitialAdLoadRunnable extends InterstitialAdLoadRunnable {

    UnifiedInterstitialAD interstitialAD;

    /**
     * Set by onADReceive; the wrapper's constructor installs its own media listener for video
     * events.
     */
    TapGDTInterstitialInnerAd ad;

    @Override
    protected void loadAd(@NonNull Context context, @NonNull DirichletAdRequest adRequest, @NonNull IAdLoadListener<DirichletInterstitialInnerAd> listener) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        interstitialAD = new UnifiedInterstitialAD((Activity)context, config.getNetworkSpaceId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                ad = new TapGDTInterstitialInnerAd(interstitialAD);
                listener.onLoadSuccess(Collections.singletonList(ad));
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                if(ad == null){
                    return;
                }
                ad.getListener().onShow(ad, null);
            }

            @Override
            public void onADClicked() {
                if(ad == null){
                    return;
                }
                ad.getListener().onClick(ad, null, null);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if(ad == null){
                    return;
                }
                ad.getListener().onClose(ad);
            }

            @Override
            public void onRenderSuccess() {
                if(ad == null){
                    return;
                }
                // This callback supplies no view or size, so null and zeros are forwarded.
                ad.getListener().onRenderSuccess(ad, null, 0,0);
            }

            @Override
            public void onRenderFail() {
                if(ad == null){
                    return;
                }
                // The failure carries no detail, so a fixed code of -1 and an empty message are
                // sent.
                ad.getListener().onRenderFail(ad, null, -1, "");
            }
        });
        // Insert style 1 loads the regular interstitial and any other value loads the full-screen
        // one. The inner ad checks the same setting when showing, so both checks must see the same
        // config value.
        if(config.getInsertStyle() == 1){
            interstitialAD.loadAD();
        }
        else{
            interstitialAD.loadFullScreenAD();
        }
    }
}
