/*
 * Writes the encoded domain list into private SharedPreferences; apply() updates the in-memory
 * prefs at once and writes the file in the background.
 */
package core.module.shared.support.util;

import android.content.Context;
import android.content.SharedPreferences;

// Keeps the encoded domain list in prefs file "Url" under key "Url", where MyApplication reads it.
public class UrlStore {

    public Context context;
    public SharedPreferences prefs;

    public UrlStore(Context context) {
        this.context = context;
    }

    public void saveUrls(String urls) {
        context.getSharedPreferences("Url", Context.MODE_PRIVATE).edit().putString("Url", urls).apply();
    }
}
