/*
 * Exposes a static debug switch, initially true, and a logger getter returning null.
 */
package app.debug;

import app.logging.LogFacade;

public abstract class DebugFlags {
    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean enabled = true;


    public static LogFacade getLogger() {
        return null;
    }
}
