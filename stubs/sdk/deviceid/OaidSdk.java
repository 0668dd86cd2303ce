// Stand-in for the OAID device-id SDK (MSA), which no registry serves here. OAID comes from a
// vendor service that this host does not have, so it reports OAID as unsupported.
package deviceid;

import android.content.Context;

public class OaidSdk {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static void getOaid(Context context, OaidListener listener) {
        listener.onError(new UnsupportedOperationException("OAID is not available on this device"));
    }
}
