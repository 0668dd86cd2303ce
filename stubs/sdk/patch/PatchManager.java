// Stand-in for the hot-patch SDK, which no registry serves here. Patches are code loaded at run time,
// which this host cannot do: init records the application and loads no patch.
package patch;

import android.app.Application;
import android.util.Log;

public class PatchManager {
    private static Application application;

    public static synchronized void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        Log.i("PatchManager", "no patch loaded");
    }
}
