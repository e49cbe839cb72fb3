/*
 * Serves the device identifiers sent with events from static state: getEsid and the fallback of
 * getGaid read prefs, getAnid reads the system's secure settings, and getNewOld looks only at
 * installId. Every getter dereferences the static fields, so context and prefs must be set before
 * the first call.
 */
package modules.app.main.core.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device information sent with every event. MyApplication sets context and prefs (file
 * cashAdvance_deviceinfo) first.
 */
public class AppConfig {

    public static Context context;
    public static SharedPreferences prefs;
    /**
     * Set only by the run that made the install id; a later run finds it in prefs.
     */
    public static String installId;
    public static String advertisingId;

    public static String getEsid() {
        return prefs.getString("ES_INSTALL_ID", "");
    }

    public static String getGaid() {
        // An in-memory advertisingId wins; only when it is null or empty is the stored
        // ADVERTISING_ID used, and an absent key gives "".
        return TextUtils.isEmpty(advertisingId) ? prefs.getString("ADVERTISING_ID", "") : advertisingId;
    }

    @SuppressLint("HardwareIds")
    public static String getAnid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "new" when this run made the install id, "old" when it was found.
     */
    public static String getNewOld() {
        return TextUtils.isEmpty(installId) ? "old" : "new";
    }
}
