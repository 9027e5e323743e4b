/*
 * Wraps one loaded TapRewardVideoAd as the mediation layer's reward ad. The constructor registers
 * the wrapper as the ad's interaction listener, so each TapAD event is forwarded to getListener()
 * with the wrapper as the source. Showing, validity and price go straight to the TapAD ad. Bidding
 * results come in through innerWin and innerLoss and leave as TapAD notice maps.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;

import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.RewardVideoAdImpl;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

import java.util.HashMap;
import java.util.Map;

/**
 * A TapAD reward video as the mediation layer's reward ad: it shows the TapAD ad and passes its
 * events on. The fallback countdown lasts the ad's incentive time. Its price is the TapAD ad's, and
 * the bidding's result goes to TapAD's win / loss notices.
 */
public final class TapTAPRewardVideoInnerAd extends DirichletRewardVideoInnerAd
        implements TapRewardVideoAd.RewardAdInteractionListener {
    public final TapRewardVideoAd tapAd;

    public TapTAPRewardVideoInnerAd(TapRewardVideoAd tapAd, DirichletAdRequest adSlot) {
        super(adSlot);
        this.tapAd = tapAd;
        // Registered in the constructor, so events reach the layer from the first show on.
        tapAd.setRewardAdInteractionListener(this);
    }

    @Override
    protected AdConfig getFallbackConfig() {
        // Casts to RewardVideoAdImpl to read the ad's incentiveTime; an ad of another
        // TapRewardVideoAd type would throw ClassCastException.
        return new AdConfig(((RewardVideoAdImpl) tapAd).adInfo.incentiveTime, "A");
    }

    @Override
    protected void innerShow(Activity activity) {
        tapAd.showRewardVideoAd(activity);
    }

    @Override
    public boolean isValid() {
        return tapAd.isValid();
    }

    @Override
    protected long getEcpm() {
        return tapAd.getPrice();
    }

    @Override
    public void innerLoss(long ecpm, String adnid, String lossReason) {
        // The price passed in as ecpm goes under highest_loss_price, alongside the winner's
        // network id and the reason.
        Map<String, Object> map = new HashMap<>();
        map.put("highest_loss_price", ecpm);
        map.put("adn_id", adnid);
        map.put("lose_reason", lossReason);
        tapAd.sendLossNotification(map);
    }

    @Override
    public void innerWin(long highestLossPrice, long expectCostPrice, String adnid) {
        // adnid is not sent; only the two prices go into the notice.
        Map<String, Object> map = new HashMap<>();
        map.put("expect_cost_price", expectCostPrice);
        map.put("highest_loss_price", highestLossPrice);
        tapAd.sendWinNotification(map);
    }

    @Override
    public void onAdShow(TapRewardVideoAd ad) {
        getListener().onShow(this, null);
    }

    @Override
    public void onAdValidShow(TapRewardVideoAd ad) {
        getListener().onValidShow(this);
    }

    @Override
    public void onAdClose(TapRewardVideoAd ad) {
        getListener().onClose(this);
    }

    @Override
    public void onVideoComplete(TapRewardVideoAd ad) {
        // TapAD passes no play length here, so the layer always gets 0.
        getListener().onVideoComplete(this, 0L);
    }

    @Override
    public void onVideoError(TapRewardVideoAd ad) {
        // TapAD passes no error detail, so the layer always gets code -1 and "video error".
        getListener().onVideoError(this, -1, "video error");
    }

    @Override
    public void onSkippedVideo(TapRewardVideoAd ad) {
        getListener().onSkippedVideo(this);
    }

    @Override
    public void onAdClick(TapRewardVideoAd ad) {
        getListener().onClick(this, null, null);
    }

    @Override
    public void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName,
                               int code, String msg) {
        // Passed through unchanged to the base class's reward handling.
        notifyRewardVerify(rewardVerify, rewardAmount, rewardName, code, msg);
    }
}
