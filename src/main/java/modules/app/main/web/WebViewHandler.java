/*
 * Connects the main WebView's page events to MainActivity state and its event handler. firstLoad
 * gates the one-time start and finish messages; onPageFinished clears it and records homeUrl; a
 * failed main-frame load both sends a message and goes through activity.onError. Schemes other
 * than http and https go to the system instead of the WebView.
 */
package modules.app.main.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarelix.advancemark.cashadvance.MainActivity;

import java.io.IOException;

/**
 * The main screen's page events. The first page's start and finish are logged (messages 20 and 40)
 * and the page it finished on becomes homeUrl; a main-frame load error is logged (message 50) and
 * shows the error layout. Links other than http(s) open outside the app.
 */
public class WebViewHandler extends WebViewClient {

    public final MainActivity activity;

    public WebViewHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every start seen before the first finish sends message 20, since only onPageFinished
        // clears firstLoad.
        if (activity.firstLoad) {
            activity.eventHandler.sendEmptyMessage(20);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.firstLoad) {
            // Cleared first, so later loads, even of the same URL, send neither message and never
            // replace homeUrl.
            activity.firstLoad = false;
            activity.homeUrl = url;
            activity.eventHandler.sendEmptyMessage(40);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images are ignored; only an error on the main document
        // reaches the screen.
        if (request.isForMainFrame()) {
            activity.eventHandler.sendEmptyMessage(50);
            activity.onError(new IOException(String.valueOf(error.getDescription())));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Returning false lets the WebView load http and https itself; any other scheme, e.g.
            // tel: or mailto:, is handed to the system, and returning true keeps the WebView from
            // loading it.
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // 无可用应用时忽略
        }
        return true;
    }
}
