package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.SuccessNotifier;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.model.AdLoadRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A load of one space's ads; its results go to listener. The space's ad codes are tried by
 * priority, each through its network adapter's loader, created by name:
 * adapter package + ".Tap" + network name + format + "LoadRunnable" (for example
 * lib_gdtadapter.TapGDTBannerLoadRunnable). A network without such a loader is passed over; the
 * first success is handed on through SuccessNotifier, on the main thread.
 */
public class GroupAdLoadTask implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IAdIpc.IAdLoadListener listener;
    public final Context context;
    public final DirichletAdRequest request;
    public final String format;

    public GroupAdLoadTask(Context context, DirichletAdRequest request, String format, IAdIpc.IAdLoadListener listener) {
        this.context = context;
        this.request = request;
        this.format = format;
        this.listener = listener;
    }

    @Override
    public void run() {
        final DirichletConfigManager manager = DirichletConfigManager.getInstance();
        List codes = (List) manager.spaceAdCodeMap.get(request.spaceId);
        if (codes != null) {
            load(new ArrayList<AdCodeBitConfig>(codes));
            return;
        }
        if (manager.adConfig == null) {
            fail(DirichletAdNative.ERROR_CONFIG, "DirichletSdk is not initialised");
            return;
        }
        final long time = System.currentTimeMillis();
        manager.requestSpaceConfig(Collections.singletonList(request.spaceId), time,
                new SpaceConfigCallback.SpaceConfigListener() {
                    @Override
                    public void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                        manager.parseSpaceConfigResponse(response, time, AdType.UNKOWN);
                        List codes = (List) manager.spaceAdCodeMap.get(request.spaceId);
                        mainHandler.post(() -> load(codes == null ? new ArrayList<AdCodeBitConfig>() : new ArrayList<AdCodeBitConfig>(codes)));
                    }

                    @Override
                    public void onFail(Exception e) {
                        fail(DirichletAdNative.ERROR_CONFIG, "space config failed: " + e.getMessage());
                    }
                });
    }

    private void load(List<AdCodeBitConfig> codes) {
        Collections.sort(codes, (a, b) -> Integer.compare(a.priority, b.priority));
        tryCode(codes, 0, DirichletAdNative.ERROR_NO_AD, "no ad for space " + request.spaceId);
    }

    private void tryCode(List<AdCodeBitConfig> codes, int index, int lastCode, String lastMessage) {
        for (int i = index; i < codes.size(); i++) {
            AdCodeBitConfig code = codes.get(i);
            AdLoadRunnable loader;
            try {
                String pkg = (String) DirichletConfigManager.getInstance().adapterClassNames.get(code.network);
                loader = (AdLoadRunnable) Class.forName(pkg + ".Tap" + code.network.getName() + format + "LoadRunnable")
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                continue;
            }
            loader.config = code;
            final int next = i + 1;
            try {
                loader.load(context, request, new IAdIpc.IAdLoadListener() {
                    @Override
                    public void onLoadSuccess(List ads) {
                        mainHandler.post(new SuccessNotifier(GroupAdLoadTask.this, new ArrayList(ads)));
                    }

                    @Override
                    public void onLoadFail(int code, String message) {
                        tryCode(codes, next, code, message);
                    }
                });
                return;
            } catch (Exception e) {
                lastCode = DirichletAdNative.ERROR_NO_AD;
                lastMessage = String.valueOf(e);
            }
        }
        fail(lastCode, lastMessage);
    }

    private void fail(int code, String message) {
        mainHandler.post(() -> listener.onLoadFail(code, message));
    }
}
