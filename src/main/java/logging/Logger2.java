package logging;

import timber.log.Timber;

/**
 * The app's logging facade, as its callers use it: debug and info lines, warnings, and errors with
 * their throwable. Everything goes to Timber, so a planted tree decides where it ends up; report and
 * exception log a non-fatal problem at error level.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void d(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void log(String message) {
        Timber.i("%s", message);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void logWarning(String message) {
        Timber.w("%s", message);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t, String message) {
        Timber.e(t, "%s", message);
    }

    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void reportError(Throwable t, String message) {
        Timber.e(t, "%s", message);
    }

    public static void exception(Throwable t) {
        Timber.e(t);
    }
}
