/*
 * Collects the download keys seen in this session in a concurrent set, so registering the same key
 * twice keeps one entry and readers may iterate while others register.
 */
package com.tapsdk.tapad;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The keys of the downloads started in this session, and the lookup that finds their ads.
 */
public final class DownloadSessionStore {
    public interface TaskLookup {
    }

    public final TaskLookup lookup;
    public final Set<String> keys = new CopyOnWriteArraySet<>();

    public DownloadSessionStore(TaskLookup lookup) {
        this.lookup = lookup;
    }

    public void register(String key) {
        keys.add(key);
    }
}
