/*
 * Both methods have empty bodies, so whatever is passed here is dropped.
 */
package app.util;

public abstract class Logger {
    public static void logError(Throwable t) {
    }

    public static void logMessage(Throwable t, String format, Object... args) {
    }
}
