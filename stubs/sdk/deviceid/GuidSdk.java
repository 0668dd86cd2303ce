// Stand-in for the GUID part of the device-id SDK, which no registry serves here: a random id made
// on first use and kept in the app's preferences.
package deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GuidSdk {
    private static final String PREFS = "guid_stand_in";
    private static final String KEY = "guid";

    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, guid).apply();
        }
        return guid;
    }
}
