package app.reward;

import android.app.Activity;

public interface RewardProvider { // 广告渠道统一接口，ToBid、Dirichlet 和空实现都实现这一层。

    void init(); // 初始化广告渠道 SDK。

    void setActivity(Activity activity); // 绑定当前 Activity。

    /**
     * The result arrives later through callbackId, not as a return value.
     */
    void showAd(String optionsJson, String callbackId); // 请求展示激励广告，结果通过 callbackId 回传。

    String name(); // 返回当前渠道名称，便于日志和结果识别。
}
