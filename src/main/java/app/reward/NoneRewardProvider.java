package app.reward;

import android.app.Activity;

import com.TapTap.SdkBridge;

import org.json.JSONObject;

public final class NoneRewardProvider implements RewardProvider { // 广告关闭时使用的空实现。

    @Override
    public void init() { // 空实现不需要初始化第三方 SDK。
        // 广告关闭时不初始化任何广告 SDK。
    }

    @Override
    public void setActivity(Activity activity) { // 空实现不需要 Activity。
        // 空实现不保存 Activity。
    }

    @Override
    public void showAd(String optionsJson, String callbackId) { // 广告关闭时直接返回未启用状态。
        // This answers synchronously with success=false and rewarded=false. Options are ignored
        // and callbackId is not checked for empty.
        JSONObject obj = new JSONObject(); // 创建失败结果对象。
        putSafely(obj, "success", false); // 标记 success=false。
        putSafely(obj, "rewarded", false); // 明确不能触发奖励。
        // Unlike the Dirichlet error results, no code field is set.
        putSafely(obj, "platform", name()); // 标记当前渠道为 none。
        putSafely(obj, "errMsg", "Android reward ad provider is disabled"); // 返回广告未启用原因。
        SdkBridge.callback(callbackId, obj.toString()); // 通过 SdkBridge 回调结果。
    }

    @Override
    public String name() { // 返回当前渠道名称。
        return "none"; // 也写入结果的 platform 字段。
    }

    private static void putSafely(JSONObject obj, String key, Object value) { // 安全写入 JSON 字段。
        try { // 捕获 org.json 写入异常。
            obj.put(key, value); // 写入字段。
        } catch (Throwable ignored) { // JSON 写入异常时忽略。
            // JSON 写入异常不影响主流程。
        }
    }
}
