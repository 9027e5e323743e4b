/*
 * run() gets the space's ad codes from DirichletConfigManager's cache, or requests the space
 * config first. load() then splits the codes into RTB and waterfall codes, ordered by priority.
 * bid() races the RTB codes and tryCode() walks the waterfall. deliver() or fail() posts the
 * result to the listener on the main thread. The bid's shared counter and flag are only touched
 * inside main-thread posts, which is why adapter answers are posted again before they are counted.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.BiddingType;
import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.SuccessNotifier;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.model.AdLoadRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A load of one space's ads; its result goes to listener. Each ad code loads through its network
 * adapter's loader, created by name: adapter package + ".Tap" + network name + format +
 * "LoadRunnable" (for example lib_gdtadapter.TapGDTBannerLoadRunnable); a network without such a
 * loader is passed over. The space's RTB codes load together, within the space's biddingTimeout;
 * if none of them loads, the WATERFALL codes are tried by priority until one loads. Of the ads
 * loaded, one is handed on through SuccessNotifier, on the main thread (DirichletAd.notifyBidding).
 */
public class GroupAdLoadTask implements Runnable {
    /**
     * One handler on the main looper is shared by all tasks; every result and every change to bid
     * state goes through it.
     */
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
        // On a cache hit, load runs at once on the calling thread. The copy keeps load's sort and
        // removeAll off the manager's shared list.
        if (codes != null) {
            load(new ArrayList<AdCodeBitConfig>(codes));
            return;
        }
        // adConfig is set by DirichletSdk.init; without it no space config can be requested, so
        // the listener gets ERROR_CONFIG.
        if (manager.adConfig == null) {
            fail(DirichletAdNative.ERROR_CONFIG, "DirichletSdk is not initialised");
            return;
        }
        // The same timestamp goes into both the request and the parse of its response.
        final long time = System.currentTimeMillis();
        manager.requestSpaceConfig(Collections.singletonList(request.spaceId), time,
                new SpaceConfigCallback.SpaceConfigListener() {
                    @Override
                    public void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                        // Only the "RewardVideo" format is parsed as REWARD_VIDEO; every other
                        // format is parsed as UNKOWN.
                        manager.parseSpaceConfigResponse(response, time, "RewardVideo".equals(format) ? AdType.REWARD_VIDEO : AdType.UNKOWN);
                        List codes = (List) manager.spaceAdCodeMap.get(request.spaceId);
                        // If the response did not fill this space, load gets an empty list, so the
                        // load ends with ERROR_NO_AD instead of failing on null. On this path load
                        // runs on the main thread.
                        mainHandler.post(() -> load(codes == null ? new ArrayList<AdCodeBitConfig>() : new ArrayList<AdCodeBitConfig>(codes)));
                    }

                    @Override
                    public void onFail(Exception e) {
                        fail(DirichletAdNative.ERROR_CONFIG, "space config failed: " + e.getMessage());
                    }
                });
    }

    private void load(List<AdCodeBitConfig> codes) {
        // Sorts by ascending priority, so a code with priority 1 is tried before one with priority
        // 5. Collections.sort is stable, so codes with equal priority keep their config order.
        Collections.sort(codes, (a, b) -> Integer.compare(a.priority, b.priority));
        List<AdCodeBitConfig> rtb = new ArrayList<>();
        for (AdCodeBitConfig code : codes) {
            if (code.biddingType == BiddingType.RTB) {
                rtb.add(code);
            }
        }
        // After removeAll, codes holds only the non-RTB codes, which become the waterfall.
        codes.removeAll(rtb);
        if (rtb.isEmpty()) {
            // With no RTB codes the waterfall starts at once. The default error reaches the
            // listener only if no waterfall code answers with a failure of its own.
            tryCode(codes, 0, DirichletAdNative.ERROR_NO_AD, "no ad for space " + request.spaceId);
        } else {
            bid(rtb, codes);
        }
    }

    /** The RTB codes load together; the bid closes once each has answered or biddingTimeout has passed. */
    private void bid(List<AdCodeBitConfig> rtb, List<AdCodeBitConfig> waterfall) {
        // The single-element arrays let the lambdas and the anonymous listener share mutable
        // state. waiting counts the RTB codes that have not answered yet, and closed makes close
        // take effect only once.
        List<DirichletAd> loaded = new ArrayList<>();
        int[] waiting = {rtb.size()};
        boolean[] closed = {false};
        // close runs either when the last RTB code answers or when the timeout fires, whichever
        // comes first; the closed flag makes the later call do nothing. An empty bid falls through
        // to the waterfall; otherwise the loaded ads are bid against each other.
        Runnable close = () -> {
            if (!closed[0]) {
                closed[0] = true;
                if (loaded.isEmpty()) {
                    tryCode(waterfall, 0, DirichletAdNative.ERROR_NO_AD, "no ad for space " + request.spaceId);
                } else {
                    deliver(loaded);
                }
            }
        };
        IAdIpc.IAdLoadListener answer = new IAdIpc.IAdLoadListener() {
            @Override
            public void onLoadSuccess(List ads) {
                // Posting again keeps loaded and waiting on one thread even when adapters answer
                // on their own threads. Example: with 3 RTB codes where two load and one fails,
                // waiting goes 3, 2, 1, 0, and close delivers the two loaded ads.
                mainHandler.post(() -> {
                    loaded.addAll(ads);
                    if (--waiting[0] == 0) {
                        close.run();
                    }
                });
            }

            @Override
            public void onLoadFail(int code, String message) {
                // A failure counts as an answer with no ads, so it still lowers waiting.
                onLoadSuccess(Collections.emptyList());
            }
        };
        for (AdCodeBitConfig code : rtb) {
            // A code whose network has no loader counts as failed at once, so it cannot hold the
            // bid open until the timeout.
            if (!load(code, answer)) {
                answer.onLoadFail(DirichletAdNative.ERROR_NO_AD, null);
            }
        }
        // The timeout is read from the first RTB code's space config and, as postDelayed takes it,
        // is in milliseconds. rtb is never empty here. Answers that arrive after close are still
        // counted, but close then does nothing.
        mainHandler.postDelayed(close, rtb.get(0).getSpaceConfig().biddingTimeout);
    }

    /** The WATERFALL codes from index, by priority, until one loads. */
    private void tryCode(List<AdCodeBitConfig> codes, int index, int lastCode, String lastMessage) {
        // An index equal to the size means every code was tried. The last error seen, either a
        // code's own or the default, goes to the listener.
        if (index == codes.size()) {
            fail(lastCode, lastMessage);
        } else if (!load(codes.get(index), new IAdIpc.IAdLoadListener() {
            @Override
            public void onLoadSuccess(List ads) {
                deliver(ads);
            }

            @Override
            public void onLoadFail(int code, String message) {
                // A failure moves on to the next code carrying that code's error. Example: if code
                // A fails with 5 and code B fails with 6, the listener gets 6.
                tryCode(codes, index + 1, code, message);
            }
        })) {
            // A code with no loader is skipped and keeps the previous error.
            tryCode(codes, index + 1, lastCode, lastMessage);
        }
    }

    /** Starts code's load; false if its network has no loader for this format. */
    private boolean load(AdCodeBitConfig code, IAdIpc.IAdLoadListener listener) {
        AdLoadRunnable loader;
        try {
            // The adapter package comes from the manager's adapterPackages map, keyed by network.
            // Any failure to find or construct the loader ends in the catch and returns false.
            String pkg = (String) DirichletConfigManager.getInstance().adapterPackages.get(code.network);
            // Example: network GDT with format "Banner" gives <package>.TapGDTBannerLoadRunnable.
            // The class needs a no-argument constructor.
            loader = (AdLoadRunnable) Class.forName(pkg + ".Tap" + code.network.getName() + format + "LoadRunnable")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return false;
        }
        // The loader gets its ad code through its config field before load is called.
        loader.config = code;
        try {
            loader.load(context, request, listener);
        } catch (Exception e) {
            // A loader that throws while starting is reported as that code's failure, so the bid
            // count or the waterfall still moves on. true is still returned, so the caller does
            // not count the code a second time.
            listener.onLoadFail(DirichletAdNative.ERROR_NO_AD, String.valueOf(e));
        }
        return true;
    }

    /** Hands on the winner of the loaded ads' bidding. */
    private void deliver(List<DirichletAd> loaded) {
        // notifyBidding tells the other ads they lost and returns the winner, and only the winner
        // goes to SuccessNotifier, in a one-element list. On the waterfall path the list holds one
        // code's ads, which bid among themselves.
        mainHandler.post(new SuccessNotifier(this, new ArrayList(Collections.singletonList(DirichletAd.notifyBidding(loaded)))));
    }

    private void fail(int code, String message) {
        // Failures are posted to the main thread just like successes, so the listener always hears
        // on that thread.
        mainHandler.post(() -> listener.onLoadFail(code, message));
    }
}
