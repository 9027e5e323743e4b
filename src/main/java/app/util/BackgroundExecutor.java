/*
 * Shares one cached thread pool that creates threads on demand and reuses idle ones.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
