package app.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.TapTap.SdkBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * No SDK type is referenced at compile time. Every SDK class and method is looked up by name, so a
 * missing one only shows up when init or showAd runs.
 */
public final class DirichletRewardProvider implements RewardProvider { // Dirichlet 渠道激励广告实现，通过反射调用 SDK。

    /**
     * Shared by all instances. Results are always posted, even from the main thread, so delivery
     * happens on a later turn of the main loop.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()); // 用于把广告结果投递到主线程。
    private Activity activity; // 当前显示广告使用的 Activity。
    private Object adNative; // Dirichlet 广告加载入口实例。
    private boolean initialized; // Dirichlet 是否初始化完成。
    private boolean initStarted; // Dirichlet 是否已经发起初始化。
    /**
     * Empty means idle. It is non-empty from the moment showAd accepts a request until
     * deliverResult hands over that request's first result.
     */
    private String pendingCallbackId = ""; // 当前未完成的回调 ID。
    /**
     * The load listener whose ad was shown. TapAD reports a load through both onRewardVideoAdLoad
     * and onRewardVideoCached; only the first shows, so one load shows one ad.
     */
    private Object shownLoadListener;

    @Override
    public void init() { // 初始化 Dirichlet SDK 和广告 Native。
        if (initialized || initStarted) { // 防止重复初始化。
            return; // 已经初始化或已发起过初始化时直接返回。
        }
        if (activity == null) { // 缺少 Activity 时跳过初始化。
            Log.w("DirichletRewardAd", "init skipped: activity is null"); // 记录 Activity 未设置。
            return; // 无 Activity 时结束。
        }
        String mediaId = getBuildConfigValue("TAP_AD_MEDIA_ID", ""); // 从构建配置读取 Dirichlet Media ID。
        String mediaName = getBuildConfigValue("TAP_AD_MEDIA_NAME", ""); // 从构建配置读取 Dirichlet 媒体名称。
        String mediaKey = getBuildConfigValue("TAP_AD_APP_KEY", ""); // 从构建配置读取 Dirichlet Media Key。
        String spaceId = getBuildConfigValue("TAP_MEDIATION_REWARD_AD_UNIT_ID", ""); // 从构建配置读取激励广告位 ID。
        // The ad unit is required here too, so a missing ad unit disables the provider at init
        // rather than at the first showAd.
        if (isEmpty(mediaId) || isEmpty(mediaName) || isEmpty(mediaKey) || isEmpty(spaceId)) { // 校验必要配置是否完整。
            Log.w("DirichletRewardAd", "Dirichlet config is incomplete, reward ad disabled"); // 记录配置缺失。
            return; // 配置不完整时不启用激励视频。
        }
        // Set only once init can run, so an init before setActivity is tried again later.
        initStarted = true; // 标记初始化开始，避免重复调用。
        try { // 隔离反射调用中的异常。
            Class<?> configBuilderClass = loadClass("com.tapsdk.tapad.group.DirichletAdConfig$Builder"); // 加载 SDK 配置 Builder。
            Object configBuilder = configBuilderClass.getDeclaredConstructor().newInstance(); // 创建 SDK 配置 Builder。
            // Media id, name, key and build() are required: a missing method throws and init
            // fails. Debug and shake go through the quiet variant and may be absent. Each call
            // tries its listed names in order.
            invokeInstance(configBuilder, new String[]{"withMediaId", "setMediaId"}, mediaId); // 设置媒体 ID。
            invokeInstance(configBuilder, new String[]{"withMediaName", "setMediaName"}, mediaName); // 设置媒体名称。
            invokeInstance(configBuilder, new String[]{"withMediaKey", "setMediaKey"}, mediaKey); // 设置媒体 Key。
            invokeInstanceQuietly(configBuilder, new String[]{"enableDebug", "setDebug"}, getBuildConfigBoolean("TAP_AD_DEBUG", false)); // 可选设置调试开关。
            invokeInstanceQuietly(configBuilder, new String[]{"shakeEnabled", "setShakeEnabled"}, getBuildConfigBoolean("TAP_AD_SHAKE_ENABLED", false)); // 可选设置摇一摇开关。
            Object dirichletAdConfig = invokeInstance(configBuilder, new String[]{"build"}); // 构建 Dirichlet SDK 配置对象。
            initSdk(dirichletAdConfig); // 调用 DirichletSdk.init(context, config, listener) 完成初始化。
            // This comes after initSdk. If initSdk throws, adNative stays null and showAd reports
            // AD_SDK_NOT_READY.
            adNative = createAdNative(); // 初始化后创建广告加载 Native。
            // This is set once the synchronous calls return, not on onInitSuccess. An asynchronous
            // onInitFail is only logged and leaves this true.
            initialized = true; // 标记初始化完成。
            Log.i("DirichletRewardAd", "Dirichlet reward ad provider init complete"); // 记录初始化完成。
        } catch (ClassNotFoundException throwable) { // SDK 类缺失通常是 AAR 未正确引入。
            initialized = false; // 标记初始化失败。
            Log.w("DirichletRewardAd", "Dirichlet SDK classes not found. Check mediation AAR files.", throwable); // 记录类缺失。
        } catch (Throwable throwable) { // 捕获反射或 SDK 初始化异常。
            initialized = false; // 标记初始化失败。
            Log.e("DirichletRewardAd", "Dirichlet init failed", throwable); // 记录初始化失败。
        }
    }

    @Override
    public void setActivity(Activity activity) { // 绑定当前前台 Activity。
        this.activity = activity; // 保存 Activity，后续 SDK 初始化和广告展示都使用它。
    }

    @Override
    public void showAd(String optionsJson, String callbackId) { // 播放 Dirichlet 激励视频广告。
        // With no callbackId no result can be delivered, so the request is dropped without a
        // reply.
        if (isEmpty(callbackId)) { // 回调 ID 缺失时无法回传结果。
            return; // 直接返回。
        }
        // Early rejections call sendCallback directly. pendingCallbackId is not set yet, and
        // deliverResult would drop a result whose id does not match it.
        if (activity == null) { // 未绑定 Activity 时无法展示广告。
            sendCallback(callbackId, buildErrorResult("AD_ACTIVITY_NOT_READY", "Android Activity 未初始化").toString()); // 返回失败结果。
            return; // 无法展示广告时结束。
        }
        if (pendingCallbackId.length() > 0) { // 避免多个广告同时占用 SDK 回调。
            // This must not touch pendingCallbackId, or the running request's result would be
            // discarded.
            sendCallback(callbackId, buildErrorResult("AD_BUSY", "广告播放中").toString()); // 返回广告忙。
            return; // 保持第一个广告请求继续执行。
        }
        if (!initialized) { // 如果尚未初始化，先尝试初始化一次。
            init(); // 触发懒初始化。
        }
        if (!initialized || adNative == null) { // 初始化失败或广告 Native 未创建时返回失败。
            sendCallback(callbackId, buildErrorResult("AD_SDK_NOT_READY", "Dirichlet SDK 未初始化或广告参数未配置").toString()); // 返回 SDK 未就绪。
            return; // SDK 未就绪时结束。
        }

        // Malformed or empty options become {}, so every request field takes its default.
        final JSONObject options = parseJsonOrEmpty(optionsJson); // 解析传入的广告参数。
        // This is re-read from BuildConfig on each call, even though init already required it.
        final String spaceId = getBuildConfigValue("TAP_MEDIATION_REWARD_AD_UNIT_ID", ""); // 读取真实广告位 ID。
        if (isEmpty(spaceId)) { // 广告位缺失时无法加载广告。
            sendCallback(callbackId, buildErrorResult("AD_NOT_CONFIGURED", "Dirichlet 激励视频广告位未配置").toString()); // 返回未配置。
            return; // 广告位未配置时结束。
        }
        // It is set before the load is posted, so a second showAd in between gets AD_BUSY.
        pendingCallbackId = callbackId; // 记录本次广告请求回调 ID。
        activity.runOnUiThread(() -> loadRewardAd(options, spaceId, callbackId)); // 在 UI 线程加载广告。
    }

    @Override
    public String name() { // 返回当前渠道名称。
        return "dirichlet"; // 也写入结果的 platform 字段。
    }

    private void loadRewardAd(JSONObject options, String spaceId, String callbackId) { // 实际加载 Dirichlet 激励广告。
        try { // 隔离广告请求构建和加载异常。
            Object adRequest = buildAdRequest(options, spaceId); // 构建 DirichletAdRequest。
            Object loadListener = createLoadListener(callbackId); // 创建广告加载监听器代理。
            invokeInstance(adNative, new String[]{"loadRewardVideoAd", "loadRewardVideo"}, adRequest, loadListener); // 请求加载激励广告。
            Log.i("DirichletRewardAd", "Dirichlet reward ad load requested spaceId=" + spaceId); // 记录已发起加载。
        } catch (Throwable throwable) { // 捕获反射调用或广告请求异常。
            Log.e("DirichletRewardAd", "Dirichlet load reward ad failed", throwable); // 记录加载失败。
            // This goes through postResult, which clears pendingCallbackId so the next showAd is
            // accepted.
            postResult(callbackId, buildErrorResult("AD_LOAD_EXCEPTION", orDefault(throwable.getMessage(), "Dirichlet reward ad load failed"))); // 返回加载异常。
        }
    }

    private Object createLoadListener(String callbackId) throws ClassNotFoundException { // 使用 Proxy 创建 Dirichlet 加载回调监听器。
        Class<?> loadListenerClass = loadClass("com.tapsdk.tapad.group.DirichletAdNative$RewardVideoAdListener"); // 加载 Dirichlet 激励加载监听接口。
        // The handler captures callbackId, so every result from this load is tagged with the
        // request that started it.
        InvocationHandler handler = (proxy, method, args) -> handleLoadCallback(callbackId, proxy, method, args); // 拦截加载成功/失败回调。
        return Proxy.newProxyInstance(loadListenerClass.getClassLoader(), new Class[]{loadListenerClass}, handler); // 创建监听器代理对象。
    }

    private Object handleLoadCallback(String callbackId, Object proxy, Method method, Object[] args) { // 处理 Dirichlet 激励广告加载回调。
        String callbackName = method.getName(); // 读取回调方法名，兼容 onRewardVideoAdLoad/onRewardVideoCached。
        Log.i("DirichletRewardAd", "Dirichlet reward load callback name=" + callbackName + " args=" + joinArgs(args)); // 记录加载回调。
        if ("onError".equals(callbackName)) { // 广告加载失败时回传错误。
            // With no args joinArgs gives "", and buildErrorResult then substitutes its default
            // message.
            postResult(callbackId, buildErrorResult("AD_LOAD_FAILED", joinArgs(args))); // 返回广告加载失败。
            return null; // 代理方法返回 null。
        }
        if (("onRewardVideoAdLoad".equals(callbackName) || "onRewardVideoCached".equals(callbackName)) && proxy != shownLoadListener) { // 广告加载或缓存完成时展示一次广告。
            shownLoadListener = proxy;
            Object rewardAd = args != null && args.length > 0 ? args[0] : null; // 取第一个参数作为广告对象。
            if (rewardAd == null) { // 没有广告对象时无法展示。
                postResult(callbackId, buildErrorResult("AD_LOAD_EMPTY", "Dirichlet reward ad load returned empty ad")); // 无法展示时返回错误。
                return null; // 无广告对象时结束。
            }
            showRewardAd(callbackId, rewardAd); // 绑定交互监听并播放广告。
        }
        return null; // 代理方法返回 null。
    }

    private void showRewardAd(String callbackId, Object rewardAd) { // 绑定 Dirichlet 激励广告交互监听并展示广告。
        try { // 隔离展示阶段反射异常。
            Object interactionListener = createInteractionListener(callbackId); // 创建交互监听器代理。
            // The listener is attached before show so callbacks raised during show reach it.
            invokeInstance(rewardAd, new String[]{"setRewardAdInteractionListener", "setRewardInteractionListener"}, interactionListener); // 设置广告交互监听。
            // This uses the Activity bound at show time, which may differ from the one adNative
            // was created with at init.
            invokeInstance(rewardAd, new String[]{"showRewardVideoAd", "show"}, activity); // 使用当前 Activity 展示广告。
            Log.i("DirichletRewardAd", "Dirichlet reward ad show requested"); // 记录已发起展示。
        } catch (Throwable throwable) { // 捕获展示阶段异常。
            Log.e("DirichletRewardAd", "Dirichlet show reward ad failed", throwable); // 记录展示失败。
            postResult(callbackId, buildErrorResult("AD_SHOW_EXCEPTION", orDefault(throwable.getMessage(), "Dirichlet reward ad show failed"))); // 返回展示异常。
        }
    }

    private Object createInteractionListener(String callbackId) throws ClassNotFoundException { // 使用 Proxy 创建 Dirichlet 激励交互监听器。
        Class<?> interactionListenerClass = loadClass("com.tapsdk.tapad.group.ads.DirichletRewardVideoAd$RewardAdInteractionListener"); // 加载 Dirichlet 激励交互监听接口。
        InvocationHandler handler = (proxy, method, args) -> handleInteractionCallback(callbackId, proxy, method, args); // 拦截奖励校验、关闭、跳过等回调。
        return Proxy.newProxyInstance(interactionListenerClass.getClassLoader(), new Class[]{interactionListenerClass}, handler); // 创建监听器代理对象。
    }

    private Object handleInteractionCallback(String callbackId, Object proxy, Method method, Object[] args) { // 处理 Dirichlet 激励广告交互回调。
        String callbackName = method.getName(); // 读取回调方法名。
        Log.i("DirichletRewardAd", "Dirichlet reward interaction callback name=" + callbackName + " args=" + joinArgs(args)); // 记录关键回调。
        if ("onRewardVerify".equals(callbackName)) { // 奖励校验回调，以第一个布尔参数为准。
            boolean verified = extractRewardVerified(args); // 尝试从回调参数中读取奖励是否为真。
            if (verified) { // 奖励有效时返回完成状态。
                postResult(callbackId, buildRewardedResult(args)); // 返回奖励完成结果。
            } else { // 奖励未验证时按未完整看完处理。
                postResult(callbackId, buildIncompleteResult("Dirichlet reward verify failed: " + joinArgs(args))); // 返回未完成结果。
            }
            return null; // 代理方法返回 null。
        }
        if ("onSkippedVideo".equals(callbackName)) { // 玩家通过跳过按钮提前离开广告。
            postResult(callbackId, buildIncompleteResult("玩家跳过激励视频")); // rewarded=false。
            return null; // 代理方法返回 null。
        }
        if ("onVideoError".equals(callbackName)) { // 广告在播放阶段发生错误。
            postResult(callbackId, buildErrorResult("AD_VIDEO_ERROR", joinArgs(args))); // 返回视频播放错误。
            return null; // 代理方法返回 null。
        }
        // Closing without a prior onRewardVerify yields rewarded=false. After a verify, this
        // result is dropped by deliverResult.
        if ("onAdClose".equals(callbackName)) { // 广告关闭。
            postResult(callbackId, buildIncompleteResult("玩家关闭激励视频")); // 返回未完成结果；若已回传过结果则被忽略。
            return null; // 代理方法返回 null。
        }
        return null; // 未处理回调直接返回 null。
    }

    private Object createAdNative() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException { // 创建 Dirichlet 广告加载入口。
        Class<?> managerClass = loadClass("com.tapsdk.tapad.group.DirichletAdManager"); // 加载广告管理器。
        // get is tried before getInstance.
        Object adManager = invokeStatic(managerClass, new String[]{"get", "getInstance"}); // 获取单例广告管理器。
        // The native is bound to the Activity current at init time.
        return invokeInstance(adManager, new String[]{"createAdNative"}, activity); // 创建绑定 Activity 的广告加载 Native。
    }

    private Object buildAdRequest(JSONObject options, String spaceId) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException { // 构建 Dirichlet 激励广告请求。
        Class<?> requestBuilderClass = loadClass("com.tapsdk.tapad.group.DirichletAdRequest$Builder"); // 加载广告请求 Builder。
        Object builder = requestBuilderClass.getDeclaredConstructor().newInstance(); // 创建请求 Builder。
        invokeInstance(builder, new String[]{"withSpaceId", "setSpaceId"}, spaceId); // 设置广告位 ID。
        // Example: {"scene":"daily"} gives rewardName "daily" and extra "daily".
        // {"rewardItem":"coin","scene":"daily"} gives "coin" and "daily". {} gives "reward_ad" for
        // both.
        String userId = optStringOrDefault(options, "userId", "dark2_android_user"); // 读取或兜底用户 ID。
        String rewardName = optStringOrDefault(options, "rewardItem", optStringOrDefault(options, "scene", "reward_ad")); // 读取奖励名称。
        int rewardAmount = optIntOrDefault(options, "rewardAmount", 1); // 读取奖励数量。
        String extra = optStringOrDefault(options, "scene", rewardName); // 读取扩展信息。
        if (!isEmpty(userId)) { // 用户 ID 非空时设置。
            invokeInstanceQuietly(builder, new String[]{"withUserId", "setUserId"}, userId); // 不影响主流程。
        }
        invokeInstanceQuietly(builder, new String[]{"withRewardName", "setRewardName"}, rewardName); // 不影响主流程。
        // The value is passed as an Integer, so it matches an int or Integer parameter directly
        // and a String one after conversion.
        invokeInstanceQuietly(builder, new String[]{"withRewardAmount", "setRewardAmount"}, rewardAmount); // 不影响主流程。
        // withExtra1 is tried first, then withExtra, then setExtra.
        invokeInstanceQuietly(builder, new String[]{"withExtra1", "withExtra", "setExtra"}, extra); // 不影响主流程。
        return invokeInstance(builder, new String[]{"build"}); // 构建 DirichletAdRequest。
    }

    private void initSdk(Object dirichletAdConfig) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException { // 执行 Dirichlet SDK 初始化。
        Class<?> sdkClass = loadClass("com.tapsdk.tapad.group.DirichletSdk"); // 加载 Dirichlet SDK 门面类。
        Class<?> initListenerClass = loadClass("com.tapsdk.tapad.group.DirichletSdk$InitListener"); // 加载初始化监听接口。
        InvocationHandler handler = (proxy, method, args) -> handleInitCallback(proxy, method, args); // 接收初始化成功或失败回调。
        Object initListener = Proxy.newProxyInstance(initListenerClass.getClassLoader(), new Class[]{initListenerClass}, handler); // 创建初始化监听代理。
        // The application context is passed so the SDK holds a context that outlives this
        // Activity.
        Context appContext = activity.getApplicationContext(); // 使用 ApplicationContext。
        invokeStatic(sdkClass, new String[]{"init"}, appContext, dirichletAdConfig, initListener); // 调用 DirichletSdk.init(...)。
    }

    /**
     * This only logs and touches no instance state, which is why it can be static.
     */
    private static Object handleInitCallback(Object proxy, Method method, Object[] args) { // 处理 Dirichlet 初始化回调。
        String callbackName = method.getName(); // 读取回调方法名。
        if ("onInitSuccess".equals(callbackName)) { // SDK 异步初始化成功。
            Log.i("DirichletRewardAd", "Dirichlet async init success"); // 记录成功。
            return null; // 代理方法返回 null。
        }
        if ("onInitFail".equals(callbackName)) { // SDK 异步初始化失败。
            Log.w("DirichletRewardAd", "Dirichlet async init failed args=" + joinArgs(args)); // 记录失败原因。
            return null; // 代理方法返回 null。
        }
        return null; // 其他回调忽略。
    }

    private JSONObject buildRewardedResult(Object[] args) {
        JSONObject result = createBaseResult(true); // 奖励完成时 success=true，rewarded=true。
        putSafely(result, "rewarded", true); // 标记已获得奖励。
        putSafely(result, "raw", joinArgs(args)); // 保留 SDK 原始回调摘要用于排查。
        return result; // 返回奖励完成结果。
    }

    private JSONObject buildIncompleteResult(String message) {
        // success=true with rewarded=false, so callers must grant the reward from rewarded, not
        // from success.
        JSONObject result = createBaseResult(true); // 未完整观看时 success=true。
        putSafely(result, "rewarded", false); // 明确不发放奖励。
        putSafely(result, "errMsg", orDefault(message, "请完整观看广告")); // 返回未完整看完原因。
        return result; // 返回未完成结果。
    }

    private void postResult(final String callbackId, final JSONObject result) {
        mainHandler.post(() -> deliverResult(callbackId, result)); // 回调到主线程。
    }

    private void deliverResult(String callbackId, JSONObject result) {
        // The first result wins. Example: onRewardVerify(true) posts rewarded=true and clears the
        // id, so the later onAdClose for the same callbackId no longer matches.
        if (!callbackId.equals(pendingCallbackId)) { // 只接受当前广告请求的第一个有效结果。
            return; // 忽略重复 onRewardVerify、onAdClose 等重复回调。
        }
        pendingCallbackId = ""; // 清空当前未完成回调。
        sendCallback(callbackId, result.toString()); // 通过 SdkBridge 回传结果。
    }

    private JSONObject buildErrorResult(String code, String message) {
        JSONObject result = createBaseResult(false); // 错误时 success=false，rewarded=false。
        putSafely(result, "rewarded", false); // 明确不发放奖励。
        putSafely(result, "code", orDefault(code, "AD_FAILED")); // 返回错误码。
        putSafely(result, "errMsg", orDefault(message, "Dirichlet reward ad failed")); // 返回错误消息。
        return result; // 返回错误结果。
    }

    private JSONObject createBaseResult(boolean success) {
        JSONObject result = new JSONObject(); // 创建回调结果对象。
        putSafely(result, "success", success); // 写入 success 字段。
        putSafely(result, "platform", name()); // 写入当前渠道 dirichlet。
        // appId carries the media id, and is "" when no Activity is bound.
        putSafely(result, "appId", getBuildConfigValue("TAP_AD_MEDIA_ID", "")); // appId 字段写入媒体 ID。
        return result; // 返回基础结果对象。
    }

    private static Class<?> loadClass(String className) throws ClassNotFoundException { // 反射加载指定类。
        return Class.forName(className); // 返回目标类对象。
    }

    private static Object invokeStatic(Class<?> target, String[] methodNames, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException { // 反射调用静态方法。
        Method method = findMethod(target, true, methodNames, args); // 按候选方法名和参数查找静态方法。
        if (method == null) { // 未找到方法时抛出明确异常。
            // The message names only the first candidate.
            throw new NoSuchMethodException(target.getName() + "." + methodNames[0]); // 返回方法缺失异常。
        }
        Object[] convertedArgs = coerceArgs(method, args); // 根据真实方法签名转换参数类型。
        // Public methods declared on non-public implementation classes can make Method.invoke
        // throw IllegalAccessException unless access is granted here.
        method.setAccessible(true); // 设置可访问。
        return method.invoke(null, convertedArgs); // 调用静态方法并返回结果。
    }

    private static Object invokeInstance(Object target, String[] methodNames, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException { // 反射调用实例方法。
        Method method = findMethod(target.getClass(), false, methodNames, args); // 按候选方法名和参数查找实例方法。
        if (method == null) { // 未找到方法时抛出明确异常。
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodNames[0]); // 返回方法缺失异常。
        }
        Object[] convertedArgs = coerceArgs(method, args); // 根据真实方法签名转换参数类型。
        method.setAccessible(true); // 设置可访问。
        return method.invoke(target, convertedArgs); // 调用实例方法并返回结果。
    }

    private static void invokeInstanceQuietly(Object target, String[] methodNames, Object... args) { // 可选方法调用失败时不影响主流程。
        try { // 尝试查找并调用可选方法。
            invokeInstance(target, methodNames, args); // 调用可选实例方法。
        } catch (Throwable ignored) { // 可选方法缺失不算错误。
            // 可选方法不存在时不阻断主流程。
        }
    }

    /**
     * Candidate names win by list order, then by getMethods() order, which Java leaves
     * unspecified. The first method whose arity fits and whose argsMatch passes is taken. Only
     * public methods are searched, inherited ones included.
     */
    private static Method findMethod(Class<?> target, boolean requiredStatic, String[] methodNames, Object[] args) { // 查找满足名称、静态属性和参数的方法。
        Method[] methods = target.getMethods(); // 获取类的 public 方法。
        for (String methodName : methodNames) { // 按候选方法名优先级逐个匹配。
            for (Method method : methods) { // 遍历当前类的公开方法。
                if (!methodName.equals(method.getName())) { // 方法名不匹配时跳过。
                    continue; // 继续查找下一个方法。
                }
                if (Modifier.isStatic(method.getModifiers()) != requiredStatic) { // 静态属性不匹配时跳过。
                    continue; // 继续查找下一个方法。
                }
                Class<?>[] parameterTypes = method.getParameterTypes(); // 读取方法参数类型列表。
                if (parameterTypes.length != args.length) { // 参数数量不匹配时跳过。
                    continue; // 继续查找下一个方法。
                }
                if (argsMatch(parameterTypes, args)) { // 参数类型匹配时直接使用。
                    return method; // 返回匹配到的方法。
                }
            }
        }
        return null; // 没有方法匹配时返回 null。
    }

    private static boolean argsMatch(Class<?>[] parameterTypes, Object[] args) { // 判断实参是否能放入方法形参。
        for (int i = 0; i < parameterTypes.length; i++) { // 按参数位置逐个对比。
            Object arg = args[i]; // 读取当前实参。
            if (arg == null) { // null 只能传给对象类型参数。
                if (parameterTypes[i].isPrimitive()) { // 基本类型不能传 null。
                    return false; // 类型不匹配时返回 false。
                }
                continue; // 对象参数允许 null。
            }
            Class<?> boxedType = toBoxedType(parameterTypes[i]); // 将基本类型统一转成包装类型判断。
            if (boxedType.isInstance(arg)) { // 实参类型可以直接赋值给形参时匹配成功。
                continue; // 继续检查下一个参数。
            }
            // Any argument fits a String, numeric or boolean parameter and is converted later in
            // coerceArg. So an overload seen first can be chosen over a closer match.
            if (boxedType == String.class) { // 任意实参都可转成字符串。
                continue; // 继续检查下一个参数。
            }
            if (boxedType == Integer.class || boxedType == Long.class || boxedType == Boolean.class || boxedType == Float.class || boxedType == Double.class) { // 数字和布尔值可通过字符串转换。
                continue; // 继续检查下一个参数。
            }
            if (!parameterTypes[i].isAssignableFrom(arg.getClass())) { // 不能直接赋值且无法转换时匹配失败。
                return false; // 类型不匹配时返回 false。
            }
        }
        return true; // 所有参数都匹配时返回 true。
    }

    private static Object[] coerceArgs(Method method, Object[] args) { // 根据真实方法签名将传入参数转换为所需类型。
        Class<?>[] parameterTypes = method.getParameterTypes(); // 读取真实方法参数类型。
        Object[] convertedArgs = new Object[args.length]; // 创建转换后的参数数组。
        for (int i = 0; i < args.length; i++) { // 逐个处理方法参数。
            convertedArgs[i] = coerceArg(parameterTypes[i], args[i]); // 转换当前参数类型。
        }
        return convertedArgs; // 返回转换完成的参数数组。
    }

    private static Object coerceArg(Class<?> parameterType, Object arg) { // 将单个参数转换为目标参数类型。
        Class<?> boxedType = toBoxedType(parameterType); // 将基本类型转换为包装类型。
        if (arg == null || boxedType.isInstance(arg)) { // null 或目标类型实例无需转换。
            return arg; // 原样返回。
        }
        // Conversion goes through the string form. For example, Integer 3 for a long parameter
        // becomes "3", then 3L.
        String text = String.valueOf(arg); // 将参数值转换成字符串处理。
        if (boxedType == String.class) { // 字符串参数直接返回字符串值。
            return text; // 返回字符串参数。
        }
        if (boxedType == Integer.class) { // 整数参数使用安全解析。
            // Example: "12" gives 12, while "1.5" or "abc" gives 0.
            return parseIntOr(text, 0); // 解析失败返回 0。
        }
        if (boxedType == Long.class) { // 长整数参数使用安全解析。
            return parseLongOr(text, 0L); // 解析失败返回 0。
        }
        if (boxedType == Boolean.class) { // 布尔参数使用 true 字符串转换。
            // Anything but "true" in any case, such as "yes" or 1, becomes false.
            return "true".equalsIgnoreCase(text); // 仅显式 true 时启用。
        }
        if (boxedType == Float.class) { // 浮点参数使用安全解析。
            return parseFloatOr(text, 0f); // 解析失败返回 0。
        }
        if (boxedType == Double.class) { // 双精度参数使用安全解析。
            return parseDoubleOr(text, 0d); // 解析失败返回 0。
        }
        // Short, Byte and Character targets fall through here unconverted.
        return arg; // 其他对象类型保持原值传入。
    }

    private static Class<?> toBoxedType(Class<?> parameterType) { // 将基本类型转换为包装类型。
        if (!parameterType.isPrimitive()) { // 对象和 String 等类型保持原样。
            return parameterType; // 直接返回原类型。
        }
        if (parameterType == Integer.TYPE) return Integer.class; // 基本整型转 Integer。
        if (parameterType == Long.TYPE) return Long.class; // 基本长整型转 Long。
        if (parameterType == Boolean.TYPE) return Boolean.class; // 基本布尔型转 Boolean。
        if (parameterType == Float.TYPE) return Float.class; // 基本浮点型转 Float。
        if (parameterType == Double.TYPE) return Double.class; // 基本双精度转 Double。
        if (parameterType == Short.TYPE) return Short.class; // 基本短整型转 Short。
        if (parameterType == Byte.TYPE) return Byte.class; // 基本字节型转 Byte。
        if (parameterType == Character.TYPE) return Character.class; // 基本字符型转 Character。
        return parameterType; // 其他类型保持原样。
    }

    private static void putSafely(JSONObject obj, String key, Object value) { // 安全写入 JSON 字段。
        try { // 捕获 org.json 写入异常。
            obj.put(key, value); // 写入 JSON 字段。
        } catch (Throwable ignored) { // JSON 写入异常时忽略。
            // JSON 写入异常不影响主流程。
        }
    }

    /**
     * This scans for the first Boolean at any position. Example: (10, true) counts as verified,
     * while ("true") does not.
     */
    private static boolean extractRewardVerified(Object[] args) { // 从回调参数中提取布尔奖励结果。
        if (args == null) { // 无参数时无法判断奖励结果。
            return false; // 返回未奖励。
        }
        for (Object arg : args) { // 遍历所有回调参数。
            if (arg instanceof Boolean) { // 找到第一个布尔参数作为奖励结果。
                return Boolean.TRUE.equals(arg); // true 才发奖。
            }
        }
        return false; // 未找到布尔值时处理为未奖励。
    }

    private static JSONObject parseJsonOrEmpty(String json) { // 解析参数 JSON，异常时返回空对象。
        try { // 捕获非法 JSON。
            if (json == null || json.length() == 0) { // 空字符串按空对象处理。
                return new JSONObject(); // 返回空 JSONObject。
            }
            return new JSONObject(json); // 解析成功返回 JSONObject。
        } catch (Throwable throwable) { // JSON 解析失败时降级为空对象。
            return new JSONObject(); // 返回空 JSONObject。
        }
    }

    private static String optStringOrDefault(JSONObject obj, String key, String defaultValue) { // 读取非空字符串字段。
        if (obj == null || !obj.has(key) || obj.isNull(key)) { // 字段不存在或为 null 时使用默认值。
            return defaultValue; // 返回默认值。
        }
        // A non-string value comes back in string form, for example 5 becomes "5".
        String value = obj.optString(key, defaultValue); // 读取字段值。
        return isEmpty(value) ? defaultValue : value; // 空字符串使用默认值。
    }

    private static int optIntOrDefault(JSONObject obj, String key, int defaultValue) { // 读取整数字段。
        if (obj == null || !obj.has(key) || obj.isNull(key)) { // 字段不存在或为 null 时使用默认值。
            return defaultValue; // 返回默认值。
        }
        // org.json converts numeric strings and truncates decimals: "3" gives 3 and 2.9 gives 2. A
        // non-numeric value gives defaultValue.
        return obj.optInt(key, defaultValue); // 读取整数字段。
    }

    private String getBuildConfigValue(String fieldName, String defaultValue) { // 从宿主应用 BuildConfig 读取广告配置字段。
        try { // 捕获反射异常。
            if (activity == null) { // Activity 未绑定时无法解析宿主 BuildConfig 包名。
                return defaultValue; // 返回默认值。
            }
            // BuildConfig is looked up under the Activity's package name. If the class lives
            // elsewhere, every field reads as defaultValue.
            Class<?> buildConfigClass = Class.forName(activity.getPackageName() + ".BuildConfig"); // 加载宿主应用 BuildConfig 类。
            Object value = buildConfigClass.getField(fieldName).get(null); // 读取指定构建配置字段。
            // Non-string fields pass through String.valueOf, so boolean true becomes "true".
            return value == null ? defaultValue : String.valueOf(value); // 字段为空时返回默认值。
        } catch (Throwable throwable) { // 捕获类不存在、字段不存在或访问异常。
            return defaultValue; // 返回默认值。
        }
    }

    private boolean getBuildConfigBoolean(String fieldName, boolean defaultValue) { // 根据 BuildConfig 字符串读取布尔开关。
        String value = getBuildConfigValue(fieldName, String.valueOf(defaultValue)); // 读取字符串配置。
        // A missing field uses the default. Example: "TRUE" gives true, while "1" gives false.
        return "true".equalsIgnoreCase(value); // 仅显式 true 时开启。
    }

    private void sendCallback(String callbackId, String dataJson) { // 回传广告结果。
        SdkBridge.callback(callbackId, dataJson); // 调用 SDK 回调桥接。
    }

    private static int parseIntOr(String value, int defaultValue) { // 安全解析整数。
        try { // 捕获解析异常。
            return Integer.parseInt(value); // 解析整数。
        } catch (Throwable throwable) { // 解析失败时返回默认值。
            return defaultValue; // 返回默认值。
        }
    }

    private static long parseLongOr(String value, long defaultValue) { // 安全解析长整数。
        try { // 捕获解析异常。
            return Long.parseLong(value); // 解析长整数。
        } catch (Throwable throwable) { // 解析失败时返回默认值。
            return defaultValue; // 返回默认值。
        }
    }

    private static float parseFloatOr(String value, float defaultValue) { // 安全解析浮点数。
        try { // 捕获解析异常。
            return Float.parseFloat(value); // 解析浮点数。
        } catch (Throwable throwable) { // 解析失败时返回默认值。
            return defaultValue; // 返回默认值。
        }
    }

    private static double parseDoubleOr(String value, double defaultValue) { // 安全解析双精度数。
        try { // 捕获解析异常。
            return Double.parseDouble(value); // 解析双精度数。
        } catch (Throwable throwable) { // 解析失败时返回默认值。
            return defaultValue; // 返回默认值。
        }
    }

    private static boolean isEmpty(String value) { // 判断字符串是否为空。
        return value == null || value.length() == 0; // null 或空字符串返回 true。
    }

    private static String orDefault(String value, String defaultValue) { // 空字符串时返回默认值。
        return isEmpty(value) ? defaultValue : value; // 非空返回 value，否则返回 defaultValue。
    }

    private static String joinArgs(Object[] args) { // 将 SDK 回调参数格式化为日志字符串。
        // For no args this returns "", which orDefault then treats as empty.
        if (args == null || args.length == 0) { // 无参数时返回空字符串。
            return ""; // 空参数不输出内容。
        }
        StringBuilder builder = new StringBuilder(); // 创建日志拼接缓存。
        for (int i = 0; i < args.length; i++) { // 遍历所有回调参数。
            if (i > 0) { // 第二个参数起添加分隔符。
                builder.append(" / "); // 分隔不同回调参数。
            }
            builder.append(String.valueOf(args[i])); // 参数转字符串后追加。
        }
        return builder.toString(); // 返回格式化后的参数字符串。
    }
}
