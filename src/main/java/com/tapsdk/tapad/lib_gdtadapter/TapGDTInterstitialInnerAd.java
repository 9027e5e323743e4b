/*
 * Wraps a loaded GDT unified interstitial for the Dirichlet layer. The constructor attaches a
 * media listener that forwards video init, ready, start, pause, complete and error events to the
 * ad listener, and it keeps the duration reported when the video becomes ready. innerShow sends
 * the show notice, then picks windowed or full-screen display using the same insert style as the
 * load. Pricing, extra info, validity and win/loss notices pass straight to the GDT object.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTInterstitialInnerAd extends DirichletInterstitialInnerAd {

    UnifiedInterstitialAD ad;

    TapGDTInterstitialInnerAd(UnifiedInterstitialAD interstitialAD){
        this.ad = interstitialAD;
        ad.setMediaListener(new UnifiedInterstitialMediaListener() {
            // Holds the length from onVideoReady and stays 0 if completion is reported without an
            // earlier ready event, so onVideoComplete then passes 0.
            private long duration;
            @Override
            public void onVideoInit() {
                // The listener is looked up when each event fires, not captured when the
                // constructor runs.
                getListener().onVideoInit(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady(long videoDuration) {
                duration = videoDuration;
                getListener().onVideoPrepared(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoStart() {
                getListener().onVideoStart(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoPause() {
                getListener().onVideoPause(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoComplete() {
                getListener().onVideoComplete(TapGDTInterstitialInnerAd.this, duration);
            }

            @Override
            public void onVideoError(AdError adError) {
                getListener().onVideoError(TapGDTInterstitialInnerAd.this, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {

            }

            @Override
            public void onVideoPageClose() {

            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        ad.destroy();
    }

    @Override
    protected void innerShow(Activity activity) {
        getListener().codebitShow(this, activity);
        // Must agree with the load runnable's branch: style 1 was loaded with loadAD and is shown
        // with show. Any other value was loaded as full-screen and is shown with showFullScreenAD.
        if(getConfig().getInsertStyle() == 1){
            ad.show(activity);
        }
        else{
            ad.showFullScreenAD(activity);
        }
    }

    @Override
    protected long getEcpm() {
        return ad.getECPM();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(ad.getExtraInfo());
    }

    @Override
    public void innerLoss(long ecpm, String adnid, String lossReason) {
        ad.sendLossNotification(Utils.getLossMap(ecpm, adnid, lossReason));
    }

    @Override
    public void innerWin(long highestLossPrice, long expectCostPrice, String adnid) {
        ad.sendWinNotification(Utils.getWinMap(highestLossPrice, expectCostPrice));
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }
}
