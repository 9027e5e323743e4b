/*
 * Runs a countdown on the main-thread Handler. Each run() takes one tickInterval off remaining and
 * posts itself again. Each tick copies the new remaining time into the RewardState held by the
 * listener, then reports whole-second progress once per milestone, requests the reward early,
 * fires completion once and reports progress. When remaining is no longer positive, the last run
 * settles completion instead of rescheduling. run() does nothing while stopped is true, and true
 * is its starting value.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 倒计时管理器
 * <p>
 * 按固定间隔递减剩余时间，驱动激励视频的播放进度上报、奖励请求与完成回调。
 */
public final class CountdownTimer implements Runnable {
    // 总倒计时时长（毫秒）
    public final long duration;
    // 刷新间隔（毫秒）
    public final long tickInterval;
    // 当前剩余时间（毫秒）
    public long remaining;
    // 运行状态标志（true:运行中 / false:已停止或完成）
    public volatile boolean running = false;
    // 停止标志（true:已停止 / false:未停止）
    public volatile boolean stopped = true;
    // 定时器句柄（用于发送延时任务）
    public Handler handler = new Handler(Looper.getMainLooper());
    // 刷新监听器
    public TickListener listener;

    /**
     * 倒计时刷新监听器接口
     */
    public interface TickListener {
    }

    /**
     * 构造函数（精度1000ms）
     * @param duration 总时长（毫秒）
     */
    public CountdownTimer(long duration) {
        // remaining starts at the full duration and is not clamped. With duration 2500 the ticks
        // leave 1500, 500 and then -500, so progress can report a negative value before the final
        // pass.
        this.duration = duration;
        this.remaining = duration;
        this.tickInterval = 1000L;
    }

    /**
     * Called by the Handler. Each positive-remaining pass posts this runnable again after
     * tickInterval, so one post keeps the loop going until remaining runs out or stopped is set.
     */
    @Override
    public final void run() {
        if (stopped) {
            return;
        }

        if (remaining > 0) {
            // 计算下一次刷新的剩余时间（当前剩余时间减去刷新间隔）
            remaining  -=tickInterval;

            // listener must be a RewardTickListener at this point; any other TickListener makes
            // this cast throw.
            RewardState rewardState = ((RewardTickListener) listener).rewardState;
            rewardState.remainingTime = remaining;
            long elapsedMs = rewardState.totalDuration - remaining;
            // Rounds the elapsed time down to a whole second so it can be looked up among the
            // milestones. For example, 3400 ms elapsed becomes 3000.
            long elapsedMsRound = (elapsedMs / 1000L) * 1000L;

            // 到达尚未上报的整秒节点时上报播放进度
            if (rewardState.milestones.contains(elapsedMsRound) && !rewardState.finished) {
                // Removing the milestone means each rounded second is reported at most once. Once
                // finished is true, no further milestone reports are sent.
                rewardState.milestones.remove(elapsedMsRound);
                HashMap<String, String> params = new HashMap<>();
                rewardState.finished = elapsedMs >= rewardState.adInfo.incentiveTime * 1000L;
                // A rounded value of zero sends no duration key at all.
                if (0 != elapsedMsRound) {
                    params.put("duration", elapsedMsRound + "");
                }
                params.put("is_finished", (rewardState.finished ? 1 : 0) + "");
                params.put("finished", (rewardState.finished ? 1 : 0) + "");
                MonitorReporter.Holder.INSTANCE.sendWithHeader(
                        rewardState.adInfo.videoViewMonitorUrls,
                        params,
                        rewardState.adInfo.getVideoViewMonitorHeaderListWrapper()
                );
            }

            // 播放达到激励时长的 90% 时提前请求奖励
            if (elapsedMs >= (int)(rewardState.adInfo.incentiveTime * 0.9f * 1000) && !rewardState.rewardRequested) {
                // The flag is set before the fetch, so later ticks never repeat the request. With
                // incentiveTime 10, the request fires at 9000 ms elapsed.
                rewardState.rewardRequested = true;
                final ResultHolder holder = new ResultHolder();
                rewardState.requester.fetch(rewardState.request, rewardState.adInfo).enqueue(new ResultCallback(holder));
            }
            if (elapsedMs >= rewardState.adInfo.incentiveTime * 1000L && !rewardState.completed) {
                rewardState.completed = true;
                // A state of 3 is kept as it is; any other value becomes 2.
                if (rewardState.state != 3) {
                    rewardState.state = 2;
                }
                rewardState.callback.onComplete();

            }
            rewardState.callback.onProgress(remaining);
            handler.postDelayed(this, tickInterval);
        } else {
            // 停止计时器和运行状态
            running = false;
            remaining = 0;
            // Final pass. If the tick path never completed, completion happens here. When no
            // finished report went out, one is sent using the remainingTime stored by the last
            // tick, not zero.
            RewardState rewardState = ((RewardTickListener) listener).rewardState;
            if (!rewardState.completed) {
                rewardState.completed = true;
                if (rewardState.state != 3) {
                    rewardState.state = 2;
                }
                if (!rewardState.finished) {
                    long elapsedMs = rewardState.totalDuration - rewardState.remainingTime;
                    long elapsedMsRound = (elapsedMs / 1000L) * 1000L;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("duration", elapsedMsRound + "");
                    params.put("is_finished", "1");
                    params.put("finished", "1");
                    MonitorReporter.Holder.INSTANCE.sendWithHeader(
                            rewardState.adInfo.videoViewMonitorUrls,
                            params,
                            rewardState.adInfo.getVideoViewMonitorHeaderListWrapper()
                    );
                    rewardState.finished = true;
                }

                rewardState.callback.onComplete();
            }
        }

    }
}
