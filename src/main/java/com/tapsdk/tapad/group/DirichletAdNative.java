package com.tapsdk.tapad.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a space's ads. The space's ad codes come from the config (asked for here when the space is
 * not known yet); they are tried by priority, each through its network adapter's
 * loadRewardVideoAd(Activity, AdCodeBitConfig, DirichletAdRequest, RewardVideoAdListener), found by
 * name like the adapter's init. A network whose adapter has no such loader is passed over.
 * The listener is called on the main thread.
 */
public final class DirichletAdNative {
    public static final int ERROR_NO_AD = 40000;
    public static final int ERROR_CONFIG = 3006;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);

        void onRewardVideoCached(DirichletRewardVideoAd ad);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Activity activity;

    public DirichletAdNative(Activity activity) {
        this.activity = activity;
    }

    public void loadRewardVideoAd(final DirichletAdRequest request, final RewardVideoAdListener listener) {
        final DirichletConfigManager manager = DirichletConfigManager.getInstance();
        List codes = (List) manager.spaceAdCodeMap.get(request.spaceId);
        if (codes != null) {
            loadFromCodes(new ArrayList<AdCodeBitConfig>(codes), request, listener);
            return;
        }
        if (manager.adConfig == null) {
            error(listener, ERROR_CONFIG, "DirichletSdk is not initialised");
            return;
        }
        final long time = System.currentTimeMillis();
        manager.requestSpaceConfig(Collections.singletonList(request.spaceId), time,
                new SpaceConfigCallback.SpaceConfigListener() {
                    @Override
                    public void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                        manager.parseSpaceConfigResponse(response, time, AdType.REWARD_VIDEO);
                        List codes = (List) manager.spaceAdCodeMap.get(request.spaceId);
                        loadFromCodes(codes == null ? new ArrayList<AdCodeBitConfig>()
                                : new ArrayList<AdCodeBitConfig>(codes), request, listener);
                    }

                    @Override
                    public void onFail(Exception e) {
                        error(listener, ERROR_CONFIG, "space config failed: " + e.getMessage());
                    }
                });
    }

    /** Banner, interstitial and express-feed ads load through GroupAdLoadTask; the listener hears on the main thread. */
    public void loadBannerAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "Banner", listener).run();
    }

    public void loadInterstitialAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "InterstitialAd", listener).run();
    }

    public void loadExpressFeedAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletExpressFeedInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "ExpressFeedAd", listener).run();
    }

    private void loadFromCodes(final List<AdCodeBitConfig> codes, final DirichletAdRequest request,
                               final RewardVideoAdListener listener) {
        Collections.sort(codes, (a, b) -> Integer.compare(a.priority, b.priority));
        tryCode(codes, 0, request, listener);
    }

    private void tryCode(final List<AdCodeBitConfig> codes, final int index, final DirichletAdRequest request,
                         final RewardVideoAdListener listener) {
        for (int i = index; i < codes.size(); i++) {
            final AdCodeBitConfig code = codes.get(i);
            Object adapter;
            Method load;
            try {
                String pkg = (String) DirichletConfigManager.getInstance().adapterClassNames.get(code.network);
                Class<?> cls = Class.forName(pkg + ".Tap" + code.network.getName() + "ManagerHolder");
                load = cls.getMethod("loadRewardVideoAd", Activity.class, AdCodeBitConfig.class,
                        DirichletAdRequest.class, RewardVideoAdListener.class);
                adapter = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                continue;
            }
            final int next = i + 1;
            try {
                load.invoke(adapter, activity, code, request, new RewardVideoAdListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        if (next < codes.size()) {
                            tryCode(codes, next, request, listener);
                        } else {
                            error(listener, errorCode, message);
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        mainHandler.post(() -> listener.onRewardVideoAdLoad(ad));
                    }

                    @Override
                    public void onRewardVideoCached(DirichletRewardVideoAd ad) {
                        mainHandler.post(() -> listener.onRewardVideoCached(ad));
                    }
                });
                return;
            } catch (Exception e) {
                // the next code
            }
        }
        error(listener, ERROR_NO_AD, "no ad for space " + request.spaceId);
    }

    private static void error(RewardVideoAdListener listener, int code, String message) {
        mainHandler.post(() -> listener.onError(code, message));
    }
}
