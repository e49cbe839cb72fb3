/*
 * Mirrors WebView load progress in the activity's progress bar and percentage text.
 */
package modules.app.main.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quarelix.advancemark.cashadvance.MainActivity;

// Shows the page's load progress on the progress bar and in the status text until it completes.
public class WebChromeHandler extends WebChromeClient {

    public final MainActivity activity;

    public WebChromeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Both views show while progress is under 100 and hide at exactly 100; e.g. 42 shows the
        // bar at 42 with "42%", while 100 still sets both values but hides them.
        int visibility = newProgress < 100 ? View.VISIBLE : View.GONE;
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(visibility);
        activity.statusText.setText(newProgress + "%");
        activity.statusText.setVisibility(visibility);
    }
}
