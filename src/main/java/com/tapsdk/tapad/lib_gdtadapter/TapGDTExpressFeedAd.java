/*
 * Adapts one GDT native express view from a feed load to the Dirichlet express feed ad type. Each
 * instance holds the NativeExpressAD that produced the batch plus its own view. Rendering,
 * pricing, extra info, validity and win/loss notices act on the view, while the video option is
 * set on the loader the batch shares. Render outcomes come back through the loader's listener in
 * the load runnable.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.ads.feed.VideoOption;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTExpressFeedAd extends DirichletExpressFeedInnerAd {

    NativeExpressAD nativeExpressAD;
    NativeExpressADView nativeExpressADView;

    TapGDTExpressFeedAd(NativeExpressAD nativeExpressAD, NativeExpressADView nativeExpressADView){
        this.nativeExpressAD = nativeExpressAD;
        this.nativeExpressADView = nativeExpressADView;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Base cleanup runs first, then only this ad's view is destroyed; the shared
        // NativeExpressAD is not destroyed here.
        nativeExpressADView.destroy();
    }

    /**
     * Only AutoPlayPolicy.ALWAYS maps to GDT policy 1 and every other value maps to 0. The option
     * is applied to the shared loader before this view renders.
     */
    @Override
    public void render(FeedOption feedOption) {
        // GDT auto play policy: 1 plays always, 0 only on wifi
        nativeExpressAD.setVideoOption(new com.qq.e.ads.cfg.VideoOption.Builder()
                .setAutoPlayPolicy(feedOption.videoOption.autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS ?
                        1 : 0)
                .build());
        nativeExpressADView.render();
    }

    @Override
    public void render(Activity activity, FeedOption feedOption) {
        // The activity is not used; both overloads take the same path.
        render(feedOption);
    }

    @Override
    protected long getEcpm() {
        return nativeExpressADView.getECPM();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(nativeExpressADView.getExtraInfo());
    }

    @Override
    public void innerLoss(long ecpm, String adnid, String lossReason) {
        nativeExpressADView.sendLossNotification(Utils.getLossMap(ecpm, adnid, lossReason));
    }

    @Override
    public void innerWin(long highestLossPrice, long expectCostPrice, String adnid) {
        nativeExpressADView.sendWinNotification(Utils.getWinMap(highestLossPrice, expectCostPrice));
    }

    @Override
    public boolean isValid() {
        return nativeExpressADView.isValid();
    }
}
