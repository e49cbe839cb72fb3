/*
 * Handles WebView download requests by handing the URL to another app rather than downloading
 * inside the WebView.
 */
package modules.app.main.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.quarelix.advancemark.cashadvance.MainActivity;

// A download opens outside the app: a Play Store link in the store, anything else in the browser.
public class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // A plain substring test: any URL containing the store prefix, wherever it appears in the
        // string, goes to openPlayStore and never reaches the browser intent.
        if (url.contains("https://play.google.com/store/apps")) {
            activity.openPlayStore(activity, url);
            return;
        }
        try {
            // Any other URL, whatever its MIME type or size, is opened with a generic view intent,
            // and the system picks the app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // 无可用应用时忽略
        }
    }
}
