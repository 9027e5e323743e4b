package app.reward;

import android.app.Activity;
import android.util.Log;

public abstract class RewardAdRouter { // 激励广告渠道统一入口，通过 BuildConfig.AD_SDK_PROVIDER 选择当前广告平台。

    private static RewardProvider provider; // 当前生效的广告渠道实现，避免每次广告请求都重新 new 对象。
    private static Activity activity; // 当前 Activity，通过 setActivity 注入。
    private static String providerName = ""; // 记录最近一次解析出的渠道名称，用于检测 BuildConfig 是否发生变化。
    private static boolean initRequested; // Once init has run, a provider swapped in later is initialized too.

    public static void init() { // 初始化当前渠道。
        currentProvider().init(); // 将初始化请求转发给具体广告渠道实现。
        initRequested = true;
    }

    public static void setActivity(Activity value) { // 绑定当前 Activity。
        // This is stored before currentProvider() runs, so the BuildConfig lookup can use this
        // Activity's package name.
        activity = value; // 保存 Activity。
        currentProvider().setActivity(value); // 同步绑定给当前广告渠道实现。
    }

    public static void showAd(String optionsJson, String callbackId) { // 展示激励广告，结果通过 callbackId 回传。
        currentProvider().showAd(optionsJson, callbackId); // 将广告请求转发给具体广告渠道实现。
    }

    /**
     * BuildConfig is re-read on every call. The provider is replaced only when the normalized name
     * changes, so repeated calls reuse one instance and its pending state.
     */
    private static RewardProvider currentProvider() { // 根据 BuildConfig.AD_SDK_PROVIDER 懒加载广告渠道实现。
        // Until an Activity is bound the field cannot be read, so the name falls back to tobid.
        // The first setActivity may then swap in a different provider, initialized if init ran.
        String nextProviderName = normalizeProviderName(getBuildConfigValue("AD_SDK_PROVIDER", "tobid")); // 读取并规范构建期广告渠道配置。
        if (provider == null || !nextProviderName.equals(providerName)) { // 首次调用或配置变化时重新创建渠道实现。
            providerName = nextProviderName; // 记录新的渠道名称。
            provider = createProvider(providerName); // 按名称创建对应渠道实现。
            if (activity != null) { // 若 Activity 已经绑定，则新渠道创建后立即同步。
                provider.setActivity(activity); // 保持新渠道实现具备当前 Activity 上下文。
            }
            if (initRequested) {
                provider.init();
            }
            Log.i("RewardAdRouter", "active reward ad provider=" + provider.name()); // 记录当前广告渠道。
        }
        return provider; // 返回当前广告渠道实现。
    }

    private static RewardProvider createProvider(String providerName) { // 将 BuildConfig provider 字段映射为真实广告实现。
        if ("dirichlet".equals(providerName)) return new DirichletRewardProvider(); // Dirichlet 渠道。
        if ("none".equals(providerName)) return new NoneRewardProvider(); // none 渠道，广告关闭时不加载任何广告 SDK。
        return new TobidRewardProvider(); // 其他名称默认使用 ToBid。
    }

    private static String normalizeProviderName(String providerName) { // 统一渠道字段大小写和非法值处理。
        if (providerName == null) return "tobid"; // 缺少配置时默认走 ToBid。
        // Example: " Dirichlet " becomes "dirichlet", while "admob" falls back to "tobid".
        String normalized = providerName.trim().toLowerCase(); // 去掉空白并转小写。
        if ("dirichlet".equals(normalized) || "tobid".equals(normalized) || "none".equals(normalized)) return normalized; // 合法渠道名称直接使用。
        return "tobid"; // 非法渠道名称兜底到 ToBid。
    }

    private static String getBuildConfigValue(String fieldName, String defaultValue) { // 从宿主应用 BuildConfig 读取广告渠道配置字段。
        try { // 捕获反射异常。
            if (activity == null) return defaultValue; // Activity 未初始化时无法解析宿主 BuildConfig 类路径。
            Class<?> buildConfigClass = Class.forName(activity.getPackageName() + ".BuildConfig"); // 加载当前宿主应用包名下的 BuildConfig。
            Object value = buildConfigClass.getField(fieldName).get(null); // 读取指定静态字段值。
            return value == null ? defaultValue : String.valueOf(value); // 字段为空时使用默认值。
        } catch (Throwable ignored) { // 捕获类不存在、字段不存在或访问异常。
            return defaultValue; // 返回默认值。
        }
    }
}
