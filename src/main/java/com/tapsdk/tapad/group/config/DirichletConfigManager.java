/*
 * Loads ad configuration, starts ad-network adapters and caches per-space ad settings in one
 * process-wide instance. init stores the DirichletAdConfig, registers a MediaConfig for AD_TAP,
 * starts that network's adapter by reflection on a new thread and requests the media
 * configuration; shared atomic counters let checkInitComplete decide when the InitListener gets
 * success or failure. requestSpaceConfig sends a protobuf POST that carries the version already
 * cached for each space, and parseSpaceConfigResponse turns the reply into AdSpaceConfig objects
 * and AdCodeBitConfig lists. cacheSpaceConfig stores these by space id and replaces an entry only
 * when its version changes. requestSpaceConfig reads adConfig, so init must run before it or
 * before loadLocalConfig.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.UrlConfig;
import com.tapsdk.tapad.NotificationConfigParser;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdCodeBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdSpaceBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$AppObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$DeviceObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.SplashConfig;
import com.tapsdk.tapad.EmptyAdCallback;
import com.tapsdk.tapad.NetworkInitListener;
import com.tapsdk.tapad.MediaGlobalSettings;
import com.tapsdk.tapad.ApiClient;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import com.tapsdk.tapad.HttpUtils;
import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.BiddingType;
import com.tapsdk.tapad.EventDispatcher;
import com.tapsdk.tapad.AdKeyParser;
import com.tapsdk.tapad.PackageNameBuilder;
import com.tapsdk.tapad.SdkRuntime;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DirichletConfigManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    public static volatile DirichletConfigManager instance;

    /**
     * Maps each AdNetworkType to the package prefix of its adapter holder class. It is filled only
     * in the constructor and only read afterwards. A network with no entry gets no reflective
     * calls from initNetwork or updateGlobalSettings.
     */
    public final HashMap adapterPackages;
    /**
     * MediaConfig per AdNetworkType. init registers AD_TAP here. parseSpaceConfigResponse drops
     * any ad code whose network has no entry, and updateGlobalSettings pushes settings to every
     * entry.
     */
    public final ConcurrentHashMap mediaConfigMap;
    /**
     * AdSpaceConfig keyed by the Long space id. Its version is what requestSpaceConfig sends to
     * the server and what cacheSpaceConfig compares before replacing an entry.
     */
    public final ConcurrentHashMap spaceConfigMap;
    /**
     * The AdCodeBitConfig list for each space id. cacheSpaceConfig always writes it together with
     * spaceConfigMap, so both maps hold the same generation for a key.
     */
    public final ConcurrentHashMap spaceAdCodeMap;
    public final ApiClient apiClient;

    /**
     * Set by init and read by requestSpaceConfig for the media id; it stays null until init has
     * run.
     */
    public DirichletAdConfig adConfig;

    public DirichletConfigManager() {
        this.apiClient = new ApiClient();
        this.mediaConfigMap = new ConcurrentHashMap();
        this.spaceConfigMap = new ConcurrentHashMap();
        this.spaceAdCodeMap = new ConcurrentHashMap();
        this.adapterPackages = new HashMap();
        adapterPackages.put(AdNetworkType.AD_TT, "com.tapsdk.tapad.lib_csjadapter");
        adapterPackages.put(AdNetworkType.AD_GDT, "com.tapsdk.tapad.lib_gdtadapter");
        adapterPackages.put(AdNetworkType.AD_TAP, "com.tapsdk.tapad.lib_tapadadapter");
        adapterPackages.put(AdNetworkType.AD_IQY, "com.tapsdk.tapad.lib_iqyadapter");
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock keeps two racing threads from building two
     * managers.
     */
    public static DirichletConfigManager getInstance() {
        if (null == instance) {
            synchronized (DirichletConfigManager.class) {
                if (null == instance) {
                    instance = new DirichletConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the bundled asset JSON and finds the first media_config entry whose media_id equals
     * the configured media id. It then requests space configs for the listed space ids so they are
     * cached before any ad is loaded. Any exception is swallowed: a missing asset, malformed JSON,
     * a bad space id or a null adConfig all end with no request and no event.
     */
    public final void loadLocalConfig(@NonNull Context context, @NonNull DirichletAdConfig mdaConfig) {
        // local file
        try {
            InputStream inputStream = context.getAssets().open("dirichlet_ad_sdk_config.json");
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            String result = new String(buffer, StandardCharsets.UTF_8);

            JSONObject jsonObject = new JSONObject(result);

            JSONArray mediaConfigs = jsonObject.getJSONArray("media_config");
            HashMap<String, List<Long>> spaceMap = new HashMap<>();
            boolean isFoundSpace = false;
            for (int i = 0; i < mediaConfigs.length(); i++) {
                JSONObject mediaConfig = mediaConfigs.getJSONObject(i);
                Object mediaId = mediaConfig.get("media_id");
                // get returns the raw JSON value, so only a string media_id can match. A numeric
                // media_id comes back as a Number and never equals the String, leaving the media
                // unmatched.
                if (mediaId.equals(String.valueOf(mdaConfig.mMediaId))) {
                    JSONArray spaceIds = mediaConfig.getJSONArray("space_id_list");
                    List<Long> spaces = new ArrayList<>();
                    for (int j = 0; j < spaceIds.length(); ++j) {
                        // Each id is read as a string and parsed with Long.valueOf. A non-numeric
                        // entry throws, and the outer catch ends the whole load, so no spaces are
                        // requested at all.
                        spaces.add(Long.valueOf(spaceIds.getString(j)));
                    }
                    spaceMap.put(String.valueOf(mdaConfig.mMediaId), spaces);
                    isFoundSpace = true;
                    // Only the first matching media entry is used; later entries with the same
                    // media_id are ignored.
                    break;
                }
            }
            if (isFoundSpace) {
                List<Long> spaceIds = spaceMap.get(String.valueOf(mdaConfig.mMediaId));
                // Passes a request time of 0; the success path also parses with time 0 and
                // AdType.UNKOWN, so the cached spaces are not tied to any ad type.
                requestSpaceConfig(spaceIds, 0L, new SpaceConfigCallback.SpaceConfigListener() {
                    // Captured when the listener object is created, just before the request is
                    // enqueued. The delay reported in both callbacks is therefore the elapsed
                    // network round trip in milliseconds.
                    final long startTime = System.currentTimeMillis();
                    final HashMap eventValues = new HashMap();

                    {
                        // Instance initializer that records the list's toString form. For spaces
                        // 101 and 102 the value is "[101, 102]".
                        eventValues.put("ad_space_id", spaceIds.toString());
                    }

                    @Override
                    public final void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                        // The same eventValues map is used for event 13 on success or 14 on
                        // failure, so both carry ad_space_id plus delay.
                        eventValues.put("delay", System.currentTimeMillis() - startTime);
                        EventDispatcher.getInstance().dispatch(13, eventValues);
                        // Runs on the HTTP callback thread. parseSpaceConfigResponse is
                        // synchronized, so it cannot interleave with another parse or cache write
                        // on this manager.
                        DirichletConfigManager.this.parseSpaceConfigResponse(response, 0L, AdType.UNKOWN);
                    }

                    @Override
                    public final void onFail(Exception e) {
                        // Failure adds error details and the elapsed delay but leaves the caches
                        // untouched, so earlier cached versions stay in use.
                        eventValues.put("error_code", DirichletAdNative.ERROR_CONFIG);
                        eventValues.put("error_msg", e.getMessage());
                        eventValues.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
                        eventValues.put("delay", System.currentTimeMillis() - startTime);
                        EventDispatcher.getInstance().dispatch(14, eventValues);
                    }
                });
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Synchronized so the version check and the two puts happen as one step. Example: cached space
     * 101 at version 3 with an incoming version 3 keeps the old config and old ad codes; an
     * incoming version 4 replaces both. A version mismatch in either direction, lower or higher,
     * counts as a change.
     */
    public final synchronized void cacheSpaceConfig(AdSpaceConfig spaceConfig, ArrayList adCodes) {
        if (spaceConfigMap.containsKey(spaceConfig.spaceId)) {
            AdSpaceConfig spaceConfigFromMap = (AdSpaceConfig) spaceConfigMap.get(spaceConfig.spaceId);
            Objects.requireNonNull(spaceConfigFromMap);
            if (spaceConfigFromMap.version == spaceConfig.version) {
                // adn版本一致，不用更新，直接返回
                return;
            }
        }

        // Both maps are written under the same key, so a reader finds a space's config and its ad
        // codes from the same response.
        spaceConfigMap.put(spaceConfig.spaceId, spaceConfig);
        spaceAdCodeMap.put(spaceConfig.spaceId, adCodes);
    }

    /**
     * Starts one plain thread per call, with no pool. The caller must already have counted this
     * network in counter, because the thread's failure path decrements it.
     */
    public final void startNetworkInit(
            final AtomicInteger counter,
            @NonNull final AtomicBoolean isAllMediaLoaded,
            @NonNull final AtomicInteger initOkCounter,
            @NonNull final Context context,
            @NonNull final AdNetworkType network,
            @NonNull final MediaConfig conf,
            @Nullable final DirichletSdk.InitListener initListener) {
        new Thread(() -> initNetwork(
                counter, isAllMediaLoaded, initOkCounter, context, network, conf, initListener)).start();
    }

    /**
     * Runs on the worker thread. It instantiates the network's adapter holder by reflection and
     * calls its init, passing a NetworkInitListener that carries all the shared counters. Every
     * failure, including a network without an adapter package, decrements counter and rechecks
     * completion without raising initOkCounter.
     */
    private void initNetwork(
            AtomicInteger counter,
            AtomicBoolean isAllMediaLoaded,
            AtomicInteger initOkCounter,
            Context context,
            AdNetworkType network,
            MediaConfig conf,
            DirichletSdk.InitListener listener) {
        String adapterPackage = (String) adapterPackages.get(network);
        if (TextUtils.isEmpty(adapterPackage)) {
            // A network with no adapter package counts as finished but not successful. If it was
            // the only one, checkInitComplete reports failure once isAllMediaLoaded is true.
            counter.decrementAndGet();
            checkInitComplete(counter, isAllMediaLoaded, initOkCounter, listener);
        } else {
            Class<?> adapterCls;
            Object adapterInstance;
            Method initMethod;
            // adapter entry class: <adapter package>.Tap<network name>ManagerHolder
            String holderClassName = PackageNameBuilder.newBuilder(adapterPackage, ".Tap").append(network.getName())
                    .append("ManagerHolder").toString();
            // Start time handed to NetworkInitListener, which can time the adapter's asynchronous
            // init from this point.
            long initStart = System.currentTimeMillis();

            // One map serves three events: 8 before the attempt, then 6 after a successful invoke
            // or 7 with error fields added.
            final HashMap eventValues = new HashMap();
            eventValues.put("ad_network_type", network.getValue());
            eventValues.put("ad_network_media_id", conf.getMediaId());

            // Only AD_TT, AD_GDT and AD_IQY add SDK and adapter versions; AD_TAP events carry just
            // the network type and media id.
            if (network == AdNetworkType.AD_TT) {
                eventValues.put("csj_sdk_version",
                        SdkRuntime.getInstance().getSdkVersion(AdNetworkType.AD_TT));
                eventValues.put("csj_sdk_adapter_version",
                        SdkRuntime.getInstance().getAdapterVersion(AdNetworkType.AD_TT));
            }
            if (network == AdNetworkType.AD_GDT) {
                eventValues.put("gdt_sdk_version",
                        SdkRuntime.getInstance().getSdkVersion(AdNetworkType.AD_GDT));
                eventValues.put("gdt_sdk_adapter_version",
                        SdkRuntime.getInstance().getAdapterVersion(AdNetworkType.AD_GDT));
            }
            if (network == AdNetworkType.AD_IQY) {
                eventValues.put("iqy_sdk_version",
                        SdkRuntime.getInstance().getSdkVersion(AdNetworkType.AD_IQY));
                eventValues.put("iqy_sdk_adapter_version",
                        SdkRuntime.getInstance().getAdapterVersion(AdNetworkType.AD_IQY));
            }

            EventDispatcher.getInstance().dispatch(8, eventValues);

            Throwable error;
            try {
                // A fresh holder instance is built through its no-argument constructor on every
                // call. The constructor must exist and be accessible, or the generic catch reports
                // the failure.
                adapterCls = Class.forName(holderClassName);
                adapterInstance = adapterCls.getDeclaredConstructor()
                        .newInstance();
                // The lookup uses conf's runtime class. The adapter's public init must declare
                // exactly (Context, that class, IAdIpc$IInitListener), or NoSuchMethodException is
                // thrown.
                initMethod = adapterCls.getMethod("init", Context.class, conf.getClass(),
                        IAdIpc$IInitListener.class);
                // This path returns without touching counter or initOkCounter; any completion
                // bookkeeping for a started adapter is left to NetworkInitListener.
                initMethod.invoke(adapterInstance, context, conf, new NetworkInitListener(
                        this, network, conf, initStart, counter, initOkCounter, isAllMediaLoaded,
                        listener));

                // Dispatched once invoke returns, which means the adapter's init call came back,
                // not that its network finished initializing.
                EventDispatcher.getInstance().dispatch(6, eventValues);
                return;
            } catch (ClassNotFoundException exception) {
                error = exception;
                DirichletADLogger.e("广告网络初始化错误，找不到类：" + holderClassName);
            } catch (NoSuchMethodException exception) {
                error = exception;
                DirichletADLogger.e("广告网络初始化错误，找不到方法");
                exception.printStackTrace();
            } catch (Exception exception) {
                error = exception;
                DirichletADLogger.e("广告网络初始化错误：" + exception.getMessage());
                exception.printStackTrace();
            }

            // The listener can be notified by checkInitComplete before event 7 is dispatched,
            // because the counter is updated and checked first.
            eventValues.put("error_code", 3001);
            eventValues.put("error_msg", error.getMessage());
            counter.decrementAndGet();
            checkInitComplete(counter, isAllMediaLoaded, initOkCounter, listener);
            EventDispatcher.getInstance().dispatch(7, eventValues);
        }
    }

    /**
     * Reports only when a listener exists, no network init is still pending (counter is 0) and
     * isAllMediaLoaded is set. Success needs at least one network to have succeeded. Example:
     * counter 0, loaded true and initOkCounter 0 gives onInitFail(-1, ...); initOkCounter 1 gives
     * onInitSuccess. Synchronized so worker threads cannot check the counters concurrently.
     */
    public final synchronized void checkInitComplete(
            @NonNull AtomicInteger counter, @NonNull AtomicBoolean isAllMediaLoaded,
            @NonNull AtomicInteger initOkCounter, @Nullable final DirichletSdk.InitListener initListener) {
        if (null != initListener && 0 == counter.get() && isAllMediaLoaded.get()) {
            if (0 < initOkCounter.get()) {
                initListener.onInitSuccess();
            } else {
                initListener.onInitFail(-1, "无媒体初始化成功");
            }
        }
    }

    /**
     * Sets adConfig first, because the callbacks and later space requests read it. It then builds
     * and registers the AD_TAP MediaConfig, starts that network's init and requests the media
     * config. The three counters created here are shared by the init thread and
     * ConfigLoadCallback; isAllMediaLoaded starts false, so no listener fires until the config
     * callback side sets it.
     */
    public final void init(@NonNull Context context, @NonNull DirichletAdConfig adConfig,
            @Nullable final DirichletSdk.InitListener initListener) {
        this.adConfig = adConfig;
        SdkRuntime sdkRuntime = SdkRuntime.getInstance();
        MediaGlobalSettings mediaGlobalSettings;
        // Reads the settings under the SdkRuntime monitor, the same lock requestSpaceConfig uses
        // to read them.
        synchronized (sdkRuntime) {
            mediaGlobalSettings = sdkRuntime.mediaGlobalSettings;
        }

        MediaConfig tapMediaConfig = new MediaConfig();
        tapMediaConfig.mediaId = String.valueOf(adConfig.mMediaId);
        tapMediaConfig.isCanUseRecordAudio = true;
        tapMediaConfig.directDownloadNetworkType = 4;
        tapMediaConfig.type = AdNetworkType.AD_TAP;
        // The privacy-related flags come from the app's custom controller; the remaining values
        // below are fixed.
        tapMediaConfig.isCanUseWifiState = adConfig.mCustomController.isCanUseWifiState();
        tapMediaConfig.theme = 0;
        tapMediaConfig.enableShake = adConfig.shakeEnabled;
        tapMediaConfig.isDebug = adConfig.mIsDebug;
        tapMediaConfig.isSupportMultiProcess = false;
        tapMediaConfig.isCanGetInstallList = adConfig.mCustomController.alist();
        tapMediaConfig.isCanUseAndroidId = adConfig.mCustomController.isCanUseAndroidId();
        tapMediaConfig.isAllowShowNotify = true;
        tapMediaConfig.mediaName = adConfig.mMediaName;
        tapMediaConfig.mediaKey = adConfig.mMediaKey;
        tapMediaConfig.tapClientId = adConfig.mTapClientId;
        tapMediaConfig.baseData = adConfig.data;
        tapMediaConfig.data = adConfig.data;
        tapMediaConfig.isCanUsePhoneState = adConfig.mCustomController.isCanUsePhoneState();
        tapMediaConfig.isCanUseWriteExternal = adConfig.mCustomController.isCanUseWriteExternal();
        tapMediaConfig.isCanUseLocation = adConfig.mCustomController.isCanUseLocation();
        tapMediaConfig.channel = 999L;
        tapMediaConfig.isPreLoad = true;
        tapMediaConfig.isSoate = true;
        tapMediaConfig.isSdkVersionNoLimited = false;
        tapMediaConfig.isCanUsePhoneMacAddress = true;
        tapMediaConfig.isPersonalServerAd = true;
        tapMediaConfig.isAdxServerAd = true;
        tapMediaConfig.isCanListeningInstall = true;
        // Applied after every direct assignment, so any field it writes takes its value instead of
        // the one set above.
        tapMediaConfig.applyMediaGlobalSettings(mediaGlobalSettings);
        // Registered before any space config can arrive, so parseSpaceConfigResponse keeps AD_TAP
        // ad codes instead of dropping them.
        mediaConfigMap.put(AdNetworkType.AD_TAP, tapMediaConfig);

        AtomicBoolean isAllMediaLoaded = new AtomicBoolean(false);
        AtomicInteger matchMediaCount = new AtomicInteger(0);
        AtomicInteger initOkCount = new AtomicInteger(0);

        // Counted before the thread starts. A failure on that thread then brings the count to 0
        // rather than below it.
        matchMediaCount.addAndGet(1);
        startNetworkInit(matchMediaCount, isAllMediaLoaded, initOkCount, context, AdNetworkType.AD_TAP, tapMediaConfig,
                initListener);

        EventDispatcher.getInstance().dispatch(3, Collections.emptyMap());
        // ConfigLoadCallback receives the same counters and listener, so the media config response
        // takes part in deciding when init completes.
        apiClient.requestMediaConfig(adConfig.mMediaId,
                new ConfigLoadCallback(this, matchMediaCount, isAllMediaLoaded,
                        initOkCount, initListener, adConfig, mediaGlobalSettings,
                        context));
        EventDispatcher.getInstance().dispatch(61, Collections.emptyMap());

        // A second media config request whose result goes to an EmptyAdCallback and reaches no
        // listener here.
        apiClient.requestMediaConfig(adConfig.mMediaId, new EmptyAdCallback());
    }

    /**
     * Sends each requested space with the version currently cached, or 0 when none is cached.
     * Example: spaces [101, 102] with 101 cached at version 5 gives {101: 5, 102: 0}. Duplicate
     * ids collapse into one map key. Needs adConfig set by init, otherwise reading mMediaId
     * throws.
     */
    public final void requestSpaceConfig(List<Long> spaces, long time,
            SpaceConfigCallback.SpaceConfigListener listener) {
        HashMap<Long, Long> spaceVersionMap = new HashMap<>();
        for (Long spaceId : spaces) {
            long version = 0L;
            if (spaceConfigMap.containsKey(spaceId)) {
                AdSpaceConfig spaceConfig = (AdSpaceConfig) spaceConfigMap.get(spaceId);
                Objects.requireNonNull(spaceConfig);
                version = spaceConfig.version;
            }
            spaceVersionMap.put(spaceId, version);
        }
        long mediaId = adConfig.mMediaId;

        // Wraps the settings as {"media_global_settings": {...}}. If toJson or put throws, the
        // text stays null and an empty string is sent instead.
        JSONObject mediaGlobalSettingsObj = new JSONObject();
        String mediaGlobalSettingsText = null;
        try {
            SdkRuntime sdkRuntime = SdkRuntime.getInstance();
            JSONObject settingsJson;
            synchronized (sdkRuntime) {
                settingsJson = sdkRuntime.mediaGlobalSettings.toJson();
            }
            mediaGlobalSettingsObj.put("media_global_settings", settingsJson);
            mediaGlobalSettingsText = mediaGlobalSettingsObj.toString();
        } catch (Exception exception) {
            // ignore
        }

        // copyOnWrite() is called before every setter on instance; keep that pairing when adding fields.
        GeneratedMessageLite.Builder requestBuilder = DirichletSdk$SpaceConfigRequest.newBuilder();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setMediaId((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, mediaId);
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.getMutableSpaceVersionMap(
                (DirichletSdk$SpaceConfigRequest) requestBuilder.instance).putAll(spaceVersionMap);
        // Device, app and SDK objects are rebuilt for every request, so each request reflects
        // current values.
        DirichletSdk$DeviceObject deviceObject = apiClient.deviceInfo.buildDeviceObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setDevice((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, deviceObject);
        DirichletSdk$AppObject appObject = apiClient.appInfo.buildAppObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setApp((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, appObject);
        DirichletSdk$SdkObject sdkObject = ApiClient.buildSdkObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setSdk((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, sdkObject);
        requestBuilder.copyOnWrite();
        // The caller's time is sent as given; loadLocalConfig passes 0.
        DirichletSdk$SpaceConfigRequest.setRequestTime((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, time);
        SdkCommon$AdnDevice adnDevice = apiClient.deviceInfo.buildAdnDevice();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setAdnDevice((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, adnDevice);
        String settings = mediaGlobalSettingsText == null ? "" : mediaGlobalSettingsText;
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setMediaGlobalSettings(
                (DirichletSdk$SpaceConfigRequest) requestBuilder.instance, settings);
        com.tapsdk.tapad.protobuf.AbstractMessageLite spaceConfigRequest = requestBuilder.build();

        // 请求广告配置相关参数
        String configUrl =
                HttpUtils.buildUrl(UrlConfig.resolve(UrlConfig.configHost, "/sdk-config/sdk_space_config"),
                        new HashMap());
        Request.Builder builder = new Request.Builder().url(configUrl);
        // Headers are derived from the final URL, so they must be applied after the URL is built.
        ApiClient.applyHeaders(configUrl, builder);
        MediaType mediaType = MediaType.parse("application/x-protobuf");
        // parse returns null for an unparsable string; the literal here is valid, and the null
        // check only guards against that case.
        Objects.requireNonNull(mediaType);
        builder.method("POST", RequestBody.create(mediaType, spaceConfigRequest.toByteArray()));
        Request request = builder.build();
        // Asynchronous: the listener is invoked through SpaceConfigCallback on OkHttp's callback
        // thread, not the caller's.
        apiClient.httpClient.newCall(request).enqueue(new SpaceConfigCallback(listener));
    }

    /**
     * For each registered network, first refreshes its MediaConfig from the current global
     * settings. It then calls the adapter's putMediaGlobalSettings(Context, config class, String,
     * String) on a new holder instance. Missing classes or methods and any adapter exception are
     * ignored, so one failing network does not stop the rest.
     */
    public final synchronized void updateGlobalSettings(@NonNull Context context,
                                                        @NonNull String payKey,
                                                        @NonNull String payValue) {
        Class<?> adapterCls;
        Method putMethod;
        MediaGlobalSettings mediaGlobalSettings = SdkRuntime.getInstance().getMediaGlobalSettings();
        Iterator entryIt = mediaConfigMap.entrySet().iterator();

        while (entryIt.hasNext()) {
            Map.Entry next = (Map.Entry) entryIt.next();
            MediaConfig mediaConfig = (MediaConfig) next.getValue();
            if (mediaConfig == null) {
                continue;
            }

            // Runs before the adapter lookup, so the MediaConfig is updated even when the network
            // has no adapter or the call fails.
            mediaConfig.applyMediaGlobalSettings(mediaGlobalSettings);
            AdNetworkType network = (AdNetworkType) next.getKey();

            String adapterPackage = (String) adapterPackages.get(network);
            if (TextUtils.isEmpty(adapterPackage)) {
                continue;
            }

            String holderClassName = PackageNameBuilder.newBuilder(adapterPackage, ".Tap").append(network.getName())
                    .append("ManagerHolder").toString();
            try {
                adapterCls = Class.forName(holderClassName);
                Object adapterInstance = adapterCls.getDeclaredConstructor().newInstance();
                putMethod = adapterCls.getMethod("putMediaGlobalSettings", Context.class,
                        mediaConfig.getClass(), String.class, String.class);
                putMethod.invoke(adapterInstance, context, mediaConfig, payKey, payValue);
            } catch (NoSuchMethodException exception) {
                // ignore
            } catch (Exception exception) {
                // ignore
            }
        }
    }

    /**
     * Builds one AdSpaceConfig per space in the response, using fallbacks where the server sends
     * zero or less: 5 for maxBillingManual, 1 for titleStyle, 20000 for renderTimeout and 30000
     * for biddingTimeout. Example: renderTimeout 15000 stays 15000, while 0 or -1 becomes 20000.
     * Each space is cached at the end of its loop iteration.
     */
    public final synchronized void parseSpaceConfigResponse(DirichletSdk$SpaceConfigResponse response, long time,
                                                            AdType type) {
        for (DirichletSdk$AdSpaceBitConfig spaceBitConfig
                : response.getAdSpaceConfigsList()) {
            ArrayList adCodes = new ArrayList();

            AdSpaceConfig conf = new AdSpaceConfig();
            // The space id arrives as a string. A non-numeric id throws out of the method: spaces
            // already processed stay cached and later ones are skipped.
            conf.spaceId = Long.parseLong(spaceBitConfig.getSpaceId());

            conf.maxBillingManual = spaceBitConfig.getMaxBillingManual() > 0
                    ? spaceBitConfig.getMaxBillingManual() : 5;

            conf.enabled = spaceBitConfig.getEnabled();

            conf.version = spaceBitConfig.getVersion();

            conf.spaceUuid = spaceBitConfig.getSpaceUuid();

            // Stored on every space in this response. When cacheSpaceConfig keeps an older entry
            // of the same version, that entry's older time is kept too.
            conf.requestTime = time;

            conf.titleStyle = spaceBitConfig.getTitleStyle() > 0 ? spaceBitConfig.getTitleStyle() : 1;

            conf.renderTimeout = spaceBitConfig.getRenderTimeout() > 0
                    ? spaceBitConfig.getRenderTimeout() : 20000L;

            conf.biddingTimeout = spaceBitConfig.getBiddingTimeout() > 0
                    ? spaceBitConfig.getBiddingTimeout() : 30000L;

            conf.maxAdRequest = spaceBitConfig.getMaxAdRequest();

            conf.cacheEnabled = spaceBitConfig.getCacheEnabled();

            String outerConfig = spaceBitConfig.getOuterConfig();
            // Guarantees outerConfig is never null for readers of the cached config.
            if (outerConfig == null) {
                outerConfig = "";
            }
            conf.outerConfig = outerConfig;

            conf.supportVideoCache = spaceBitConfig.getSupportVideoCache();

            for (DirichletSdk$AdCodeBitConfig codeBitConfig
                    : spaceBitConfig.getAdCodeConfigsList()) {
                AdNetworkType matchType = AdNetworkType
                        .getAdNetworkForValue(codeBitConfig.getNetworkType().getNumber());
                // Ad codes for networks with no registered MediaConfig are dropped. The space is
                // still cached, possibly with an empty code list.
                MediaConfig mediaConfig = (MediaConfig) mediaConfigMap.get(matchType);
                if (null == mediaConfig) {
                    continue;
                }

                String networkSpaceId = codeBitConfig.getNetworkSpaceId();
                long codePosId = codeBitConfig.getCodePosId();
                int biddingType = codeBitConfig.getBiddingType();

                // unknown bidding values fall back to RTB
                BiddingType bidding = BiddingType.RTB;
                // Linear search over the enum by its numeric value; the first matching constant
                // wins.
                for (BiddingType candidate : BiddingType.values()) {
                    if (biddingType == candidate.value) {
                        bidding = candidate;
                        break;
                    }
                }

                int priority = codeBitConfig.getPriority();
                // A timeout of zero or less falls back to 1000.
                long timeout = codeBitConfig.getTimeout() > 0 ? codeBitConfig.getTimeout() : 1000L;
                AdNetworkType network = AdNetworkType
                        .getAdNetworkForValue(codeBitConfig.getNetworkType().getNumber());
                long cacheExpire = codeBitConfig.getCacheExpire();
                int isDirectAd = codeBitConfig.getIsDirectAd();
                AdType cacheMode = AdType.getAdTypeForValue(codeBitConfig.getCacheMode());
                boolean renderType = codeBitConfig.getRenderType();
                long codeVersion = codeBitConfig.getCodeVersion();
                String customConfig = codeBitConfig.getCustomConfig();

                // Starts from SplashConfig's own defaults. Each JSON-derived field below keeps its
                // default when the key is absent or unreadable.
                SplashConfig splashConfig = new SplashConfig();
                JSONObject itJson = null;
                try {
                    // A null, empty or non-JSON customConfig leaves itJson null, so the splash
                    // block below is skipped.
                    itJson = new JSONObject(customConfig);
                } catch (Exception e) {
                    // ignore
                }

                if (null != itJson) {
                    try {
                        // Passes the current value as the fallback along with the list of
                        // candidate keys for this one flag.
                        splashConfig.skipEnabled = SplashConfig.optBoolean(itJson,
                                splashConfig.skipEnabled, "is_shake", "shake_v2_enable",
                                "shake_enable", "enable_shake", "shakeEnabled");

                        // The enable flags and integer values inside shake_params are each read
                        // into the SplashConfig field they are assigned to; if shake_params is
                        // absent, all of them keep their defaults.
                        JSONObject shakeParamsJson = itJson
                                .optJSONObject("shake_params");
                        if (null != shakeParamsJson) {
                            splashConfig.preloadEnabled = SplashConfig.optBoolean(
                                    shakeParamsJson, splashConfig.preloadEnabled,
                                    "x_degree_enable");
                            splashConfig.clickSkipEnabled = SplashConfig
                                    .optBoolean(shakeParamsJson,
                                            splashConfig.clickSkipEnabled,
                                            "y_degree_enable");

                            splashConfig.muteEnabled = SplashConfig.optBoolean(shakeParamsJson,
                                            splashConfig.muteEnabled, "z_degree_enable");

                            splashConfig.countdownEnabled = SplashConfig.optBoolean(shakeParamsJson,
                                            splashConfig.countdownEnabled, "x_speed_enable");

                            splashConfig.showLogoEnabled = SplashConfig
                                    .optBoolean(shakeParamsJson,
                                            splashConfig.showLogoEnabled,
                                            "y_speed_enable");


                            splashConfig.autoPlayEnabled = SplashConfig
                                    .optBoolean(shakeParamsJson,
                                            splashConfig.autoPlayEnabled,
                                            "z_speed_enable");

                            // each value keeps its default when missing or malformed
                            int closeButtonMarginTop = splashConfig.closeButtonMarginTop;
                            if (shakeParamsJson.has("x_degree")) {
                                try {
                                    // getInt also accepts a numeric string or a decimal: "12"
                                    // gives 12 and 12.7 gives 12. A non-numeric value throws and
                                    // the default stays.
                                    closeButtonMarginTop = shakeParamsJson.getInt("x_degree");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.closeButtonMarginTop = closeButtonMarginTop;
                            int closeButtonMarginRight = splashConfig.closeButtonMarginRight;
                            if (shakeParamsJson.has("y_degree")) {
                                try {
                                    closeButtonMarginRight = shakeParamsJson.getInt("y_degree");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.closeButtonMarginRight = closeButtonMarginRight;
                            int closeButtonMarginBottom = splashConfig.closeButtonMarginBottom;
                            if (shakeParamsJson.has("z_degree")) {
                                try {
                                    closeButtonMarginBottom = shakeParamsJson.getInt("z_degree");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.closeButtonMarginBottom = closeButtonMarginBottom;

                            int logoWidth = splashConfig.logoWidth;
                            if (shakeParamsJson.has("x_speed")) {
                                try {
                                    logoWidth = shakeParamsJson.getInt("x_speed");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.logoWidth = logoWidth;
                            int logoHeight = splashConfig.logoHeight;
                            if (shakeParamsJson.has("y_speed")) {
                                try {
                                    logoHeight = shakeParamsJson.getInt("y_speed");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.logoHeight = logoHeight;
                            int logoMargin = splashConfig.logoMargin;
                            if (shakeParamsJson.has("z_speed")) {
                                try {
                                    logoMargin = shakeParamsJson.getInt("z_speed");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            splashConfig.logoMargin = logoMargin;
                        }

                        // Reads from the whole customConfig object, with the current maxRetryCount
                        // as fallback.
                        splashConfig.maxRetryCount = SplashConfig.parseClosePosition(itJson,
                                splashConfig.maxRetryCount);
                    } catch (Exception exception) {
                        // ignore
                    }
                }

                try {
                    JSONObject exposureJson = new JSONObject(customConfig)
                            .getJSONObject("exposure_condition");

                    if (exposureJson.has("interval_milli")) {
                        exposureJson.getLong("interval_milli");
                    }
                    if (exposureJson.has("ad_area_percent")) {
                        exposureJson.getInt("ad_area_percent");
                    }
                    if (exposureJson.has("ad_display_milliseconds")) {
                        exposureJson.getLong("ad_display_milliseconds");
                    }
                    if (exposureJson.has("screen_area_percent")) {
                        exposureJson.getInt("screen_area_percent");
                    }
                    if (exposureJson.has("ad_width_pixel")) {
                        exposureJson.getInt("ad_width_pixel");
                    }
                    if (exposureJson.has("video_play_milliseconds")) {
                        exposureJson.getLong("video_play_milliseconds");
                    }
                } catch (Exception exception) {
                    // ignore
                }
                // Receives the raw customConfig string, so it runs even when the string did not
                // parse as JSON.
                splashConfig.adConfig = AdKeyParser.parse(customConfig);

                try {
                    if (itJson != null) {
                        if (itJson.has("screen_shot_delay")) {
                            // loadTime changes only when screen_shot_delay is present and readable
                            // as a long.
                            splashConfig.loadTime = itJson.getLong("screen_shot_delay");
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                try {
                    // NotificationConfigParser runs only when a notification key exists; otherwise
                    // splashShowStrategy keeps its default.
                    boolean notificationEnable = itJson != null && itJson.has("notification");
                    if (notificationEnable) {
                        splashConfig.splashShowStrategy = NotificationConfigParser.parse(
                                itJson.getJSONObject("notification"));
                    }
                } catch (Exception e) {
                    // ignore
                }

                // Video cache support and directAd come from the space, so every code in the same
                // space gets the same values.
                int videoCacheSupport = spaceBitConfig.getSupportVideoCache();
                boolean directAd = spaceBitConfig.getDirectAd();
                String codeCustomConfig = codeBitConfig.getCustomConfig();
                AdCodeBitConfig codeConfig = new AdCodeBitConfig();
                codeConfig.network = network;
                codeConfig.codePosId = codePosId;
                codeConfig.networkSpaceId = networkSpaceId;
                codeConfig.cacheExpire = cacheExpire;
                codeConfig.timeout = timeout;
                codeConfig.priority = priority;

                codeConfig.biddingType = bidding;
                codeConfig.mediaConfig = mediaConfig;
                // All codes of one space share this same conf instance, not copies.
                codeConfig.spaceConfig = conf;
                codeConfig.isDirectAd = isDirectAd;
                codeConfig.renderType = renderType;
                codeConfig.codeVersion = codeVersion;
                codeConfig.cacheMode = cacheMode;
                codeConfig.splashConfig = splashConfig;
                codeConfig.supportVideoCache = videoCacheSupport;
                // Tags each code with the ad type the caller passed; responses parsed from
                // loadLocalConfig carry AdType.UNKOWN.
                codeConfig.requestAdType = type;
                codeConfig.directAd = directAd;
                codeConfig.customConfig = codeCustomConfig;
                adCodes.add(codeConfig);
            }
            // Runs once per space after all its codes are built. If the cached version equals
            // conf.version, this new conf and code list are discarded.
            cacheSpaceConfig(conf, adCodes);
        }
    }
}
