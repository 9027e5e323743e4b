/*
 * Persists a Compass server address, an allow-list of event names and a queue size in a private
 * SharedPreferences file, and reads them back as a CompassConfig snapshot. saveConfig normalizes
 * its inputs: a blank server becomes the default, blank names are dropped and trimmed, a
 * non-positive size becomes 1, and the list is stored as one comma-joined string. loadConfig
 * splits that string again and returns null until a non-blank server has been stored. Writes go
 * through apply, so later reads on the same preferences see them at once while the disk write
 * happens in the background.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基于 SharedPreferences 的 Compass 配置存储实现。
 */
public final class CompassConfigStore {
    private static final String PREF_NAME = "tapad_observability";
    private static final String KEY_SERVER = "compass_server";
    private static final String KEY_ALLOWED_EVENTS = "compass_events";
    private static final String KEY_QUEUE_SIZE = "compass_queue_size";

    public final SharedPreferences prefs;
    /**
     * Fallback used by both saveConfig and loadConfig whenever a queue size is zero or negative.
     */
    public final int defaultQueueSize = 1;
    public final String defaultServerUrl;

    /**
     * 创建 Compass 配置存储实例。
     *
     * @param context          Android 上下文。
     * @param defaultServerUrl 默认 server 地址（必填）。
     */
    public CompassConfigStore(Context context, String defaultServerUrl) {
        // Keeps only the application context, so the store holds no reference to an Activity.
        Context app = context.getApplicationContext();
        if (app == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        // The default is trimmed before the check, so a value of spaces alone is rejected like
        // null.
        String s = defaultServerUrl != null ? defaultServerUrl.trim() : "";
        if (s.isEmpty()) {
            throw new IllegalArgumentException("defaultServerUrl is required");
        }
        this.prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.defaultServerUrl = s;
    }

    /**
     * 读取当前持久化配置。
     *
     * @return 配置对象；当 `server` 未写入时返回 null。
     */
    public final CompassConfig loadConfig() {
        // A missing or blank stored server means nothing usable was saved, so no config is
        // returned at all.
        String server = prefs.getString(KEY_SERVER, null);
        if (isBlank(server)) {
            return null;
        }
        String events = prefs.getString(KEY_ALLOWED_EVENTS, null);
        List<String> allowedEvents = Collections.emptyList();
        if (events != null && !events.isEmpty()) {
            // split drops trailing empty parts, and blank parts are skipped below; "click, view,,"
            // yields [click, view]. A name containing a comma cannot round-trip, because it is
            // split here.
            String[] parts = events.split(",");
            List<String> parsed = new ArrayList<>(parts.length);
            for (String part : parts) {
                if (!isBlank(part)) {
                    parsed.add(part.trim());
                }
            }
            // An all-blank string ends with the shared empty list rather than an empty
            // unmodifiable copy.
            if (!parsed.isEmpty()) {
                allowedEvents = Collections.unmodifiableList(parsed);
            }
        }
        int queueSize = prefs.getInt(KEY_QUEUE_SIZE, defaultQueueSize);
        if (queueSize <= 0) {
            queueSize = defaultQueueSize;
        }
        return new CompassConfig(isBlank(server) ? defaultServerUrl : server.trim(), allowedEvents, queueSize);
    }

    /**
     * 保存 Compass 配置。
     *
     * @param server        Compass server 地址。
     * @param allowedEvents 事件类型白名单。
     * @param queueSize     远程队列容量（不大于 0 时使用默认值）。
     */
    public final void saveConfig(String server, List<String> allowedEvents, int queueSize) {
        // Example: saveConfig(" ", null, 0) stores the default server, an empty events string and
        // a queue size of 1.
        String normalizedServer = isBlank(server) ? defaultServerUrl : server.trim();
        List<String> normalizedEvents = normalizeList(allowedEvents);
        int normalizedQueueSize = queueSize > 0 ? queueSize : defaultQueueSize;
        if (normalizedEvents == null) {
            normalizedEvents = Collections.emptyList();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SERVER, normalizedServer);
        String joinedEvents;
        // Blank items were already removed by normalizeList; the check inside the loop only
        // repeats that filter.
        if (normalizedEvents != null && !normalizedEvents.isEmpty()) {
            // 将非空白元素以逗号拼接
            StringBuilder builder = new StringBuilder();
            for (String item : normalizedEvents) {
                if (isBlank(item)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item);
            }
            joinedEvents = builder.toString();
        } else {
            joinedEvents = "";
        }
        editor.putString(KEY_ALLOWED_EVENTS, joinedEvents);
        editor.putInt(KEY_QUEUE_SIZE, normalizedQueueSize);
        // The three keys are written in one editor, so they are committed together.
        editor.apply();
    }

    /**
     * SharedPreferences 持久化的 Compass 配置快照。
     * <p>
     * 由 {@link CompassConfigStore#loadConfig()} 返回。
     */
    public static final class CompassConfig {
        public final String server;
        public final List<String> events;
        public final int queueSize;

        public CompassConfig(String server, List<String> events, int queueSize) {
            this.server = server;
            // A null events list is replaced with an empty one, so readers never see null.
            this.events = events != null ? events : Collections.<String>emptyList();
            this.queueSize = queueSize;
        }
    }

    /**
     * 过滤空白/缺省元素并返回不可变列表。
     *
     * @param list 原始列表（可为 null）。
     * @return 去空白后的不可变列表。
     */
    public static List<String> normalizeList(List<String> list) {
        // Returns the shared empty list or an unmodifiable trimmed copy; the caller's list is
        // never modified.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>(list.size());
        for (String item : list) {
            if (isBlank(item)) {
                continue;
            }
            out.add(item.trim());
        }
        return out.isEmpty() ? Collections.<String>emptyList() : Collections.unmodifiableList(out);
    }

    /**
     * 判断字符串是否为空白。
     *
     * @param value 待检查字符串，允许为 null。
     * @return 若为 null 或仅包含空白字符则返回 true。
     */
    public static boolean isBlank(String value) {
        // String.trim strips only characters up to U+0020, so other Unicode spaces do not count as
        // blank.
        return value == null || value.trim().isEmpty();
    }
}
