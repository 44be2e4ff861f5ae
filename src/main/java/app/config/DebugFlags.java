/*
 * Exposes one shared flag holder through DEBUG_FLAGS; its private static flag starts true, and
 * isEnabled only reads it.
 */
package app.config;

public interface DebugFlags {
    public static final DebugFlagsImpl DEBUG_FLAGS = DebugFlagsImpl.INSTANCE;
    public static final class DebugFlagsImpl {
        static final DebugFlagsImpl INSTANCE = new DebugFlagsImpl();
        private static boolean enabled = true;

        private DebugFlagsImpl() {
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
