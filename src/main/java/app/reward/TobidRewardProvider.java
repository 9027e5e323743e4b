package app.reward;

import android.app.Activity;

import com.TapTap.ToBidRewardAdBridge;

/**
 * This class holds no fields, so all state lives in ToBidRewardAdBridge. Replacing this instance
 * in RewardAdRouter loses nothing held here.
 */
public final class TobidRewardProvider implements RewardProvider { // ToBid 渠道的 Android 适配实现，转发给 ToBidRewardAdBridge。

    @Override
    public void init() { // 初始化 ToBid 广告 SDK。
        ToBidRewardAdBridge.startInit(); // 转发初始化请求。
    }

    @Override
    public void setActivity(Activity activity) { // 绑定当前 Activity 给 ToBid 桥接类。
        ToBidRewardAdBridge.bindActivity(activity); // 转发 Activity。
    }

    @Override
    public void showAd(String optionsJson, String callbackId) { // 展示 ToBid 激励广告。
        ToBidRewardAdBridge.showRewardAd(optionsJson, callbackId); // 转发广告展示请求。
    }

    @Override
    public String name() { // 返回当前渠道名称。
        return "tobid"; // 渠道标识。
    }
}
