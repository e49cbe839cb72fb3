/*
 * Drives MainActivity under Robolectric against a fresh MarketApiServer whose url() is also
 * baseUrl. The tests cover the visit check, which loads the site and merges the server's domain
 * list into the "Url" preference, and the domain switch after a failed visit. They also cover the
 * start events, the web view's clients, the two JavaScript bridges and the back key. Server posts
 * come from other threads, so tests wait with AppHost.idleUntil before asserting.
 */
package com.quarelix.advancemark.cashadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import com.quarelix.advancemark.cashadvance.application.MyApplication;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import market.MarketApiServer;
import modules.app.main.core.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowWebView;

import tools.Codec;

// The main screen against the market API replacement.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    MarketApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        MainActivity.baseUrl = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // Lets the activity's start timers fire within its own test.
        AppHost.idle(Duration.ofMillis(300));
        server.stop();
    }

    /**
     * The preference holds the list in encoded form; Codec.decode turns it back into comma-joined
     * addresses.
     */
    static String storedDomains(MainActivity main) {
        return Codec.decode(main.getSharedPreferences("Url", 0).getString("Url", ""));
    }

    @Test
    public void visitCheckLoadsTheSiteAndMergesTheDomainList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for MIRROR means the server's answer has been merged and stored, since only the
        // server's list for vest 435 holds MIRROR.
        AppHost.idleUntil(() -> storedDomains(main).contains(AppHost.MIRROR));
        // The site is loaded from the first domain, with the vest number as the query.
        assertEquals(server.url() + "?vest=435", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.webView.getSettings().getMixedContentMode());
        assertTrue(main.webView.isFocusableInTouchMode());
        // The server lists the current domain again and the seeded one: each is kept once.
        assertEquals(List.of(server.url(), AppHost.SEEDED, AppHost.MIRROR), MainActivity.domainList);
        assertEquals(String.join(",", MainActivity.domainList), storedDomains(main));
    }

    @Test
    public void failedVisitShowsTheErrorAndASwitchChecksTheNextDomain() throws Exception {
        String gone = AppHost.deadUrl();
        // With lazy loading, this creates the application now. Its onCreate, which sets baseUrl
        // from storage as the start test shows, therefore runs before the values set next and not
        // during buildActivity.
        RuntimeEnvironment.getApplication();
        MainActivity.baseUrl = gone;
        // The dead address comes first, so the first visit check fails, and the server is the next
        // address to try.
        MainActivity.domainList = new ArrayList<>(List.of(gone, server.url()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> main.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.errorLayout.getVisibility());
        // The error screen shows the address that failed.
        assertEquals(gone, main.urlText.getText().toString());

        // The switch rotates the list, so [gone, server] becomes [server, gone]. The new head
        // becomes baseUrl, and the rotated list is stored before any looper time passes.
        main.domainSwitchButton.performClick();
        assertEquals(server.url(), MainActivity.baseUrl);
        assertEquals(server.url() + "," + gone, storedDomains(main));
        // A visit check against the server then hides the error and loads the server with the vest
        // query.
        AppHost.idleUntil(() -> main.errorLayout.getVisibility() == View.GONE);
        assertEquals(server.url() + "?vest=435", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void startEventsArePostedOnlyWhileTheActivityLives() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The two start events can arrive in either order, so the wait covers both names.
        AppHost.idleUntil(() -> AppHost.names(server, "event_welcome_begin").size() == 1
                && AppHost.names(server, "event_activity_begin").size() == 1);
        assertEquals(1, AppHost.names(server, "event_activity_begin").size());
        assertEquals(1, AppHost.names(server, "event_welcome_begin").size());

        // After destroy, a late message must post nothing, so the activity_begin count stays at
        // one after a second of looper time.
        controller.pause().stop().destroy();
        // What a start timer that fires late does.
        controller.get().eventHandler.sendEmptyMessage(10);
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(1, AppHost.names(server, "event_activity_begin").size());
    }

    @Test
    public void webHandlersFollowThePageLoad() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(main.webView);
        // Runs the page-start and page-finish callbacks on the client the activity set, as a real
        // load would.
        web.performSuccessfulPageLoadClientCallbacks();
        main.checkVisit();
        // The wait ends when firstLoad turns false. By then homeUrl holds the loaded site address
        // and the progress bar is hidden.
        AppHost.idleUntil(() -> !main.firstLoad);
        assertEquals(server.url() + "?vest=435", main.homeUrl);
        assertEquals(View.GONE, main.progressBar.getVisibility());

        // Progress from the chrome client goes both to the bar and to the text as a percentage, so
        // 40 gives "40%".
        web.getWebChromeClient().onProgressChanged(main.webView, 40);
        assertEquals(40, main.progressBar.getProgress());
        assertEquals("40%", main.statusText.getText().toString());

        // A main-frame error, built by request(), shows the error layout. It also leads to a
        // second event_welcome_end and a single event_webview_begin.
        web.getWebViewClient().onReceivedError(main.webView, request("https://page.example/"),
                new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return -2;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
        assertEquals(View.VISIBLE, main.errorLayout.getVisibility());
        AppHost.idleUntil(() -> AppHost.names(server, "event_welcome_end").size() == 2);
        assertEquals(1, AppHost.names(server, "event_webview_begin").size());
        assertEquals(2, AppHost.names(server, "event_welcome_end").size());

        // Web addresses stay in the web view (false). Other schemes such as tel: go to another app
        // through an intent carrying the URI (true).
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(main.webView, request("https://page.example/")));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(main.webView, request("tel:123")));
        assertEquals(Uri.parse("tel:123"), shadowOf(main).getNextStartedActivity().getData());
        // The download is not fetched in the app; an intent with the file's URI is started
        // instead.
        web.getDownloadListener().onDownloadStart("https://files.example/a.pdf", "", "", "application/pdf", 1);
        assertEquals(Uri.parse("https://files.example/a.pdf"), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * A main-frame request for url, as the web view hands it to its client.
     */
    static WebResourceRequest request(String url) {
        // The proxy answers getUrl with the parsed address and every other method with true, so
        // isForMainFrame reports a main-frame request. Only getUrl and boolean methods can be
        // called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : true);
    }

    @Test
    public void imeiBridgeLogsEventsAndAnswersTheIdsWithTheAdvertisingId() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The advertising id arrives from another thread, and once it is set it is also stored
        // under ADVERTISING_ID.
        AppHost.idleUntil(() -> AppConfig.advertisingId != null);
        assertEquals(AppConfig.advertisingId,
                AppConfig.prefs.getString("ADVERTISING_ID", ""));
        // Each bridge is fetched by the name the activity registers it under.
        MainActivity.JsBridge imei = (MainActivity.JsBridge) shadowOf(main.webView).getJavascriptInterface("imei");

        // getMyEvent answers "success" and posts the named event, with the JSON's page field as
        // eventParams and the advertising id as gaid.
        assertEquals("success", imei.getMyEvent("event_loading_completed", "{\"page\":\"loan\"}"));
        AppHost.idleUntil(() -> !AppHost.names(server, "event_loading_completed").isEmpty());
        // Every other event is removed from the server's own list, so index 0 is the bridge's
        // event.
        server.events.removeIf(event -> !event.optString("eventName").equals("event_loading_completed"));
        assertEquals("loan", server.events.get(0).getString("eventParams"));
        assertEquals(AppConfig.advertisingId, server.events.get(0).getString("gaid"));

        // getMyImei joins five fields with "###": the esid, the text "null", the advertising id,
        // "new" and the device id, in that order.
        String[] ids = imei.getMyImei().split("###");
        assertEquals(AppConfig.getEsid(), ids[0]);
        assertEquals("null", ids[1]);
        assertEquals(AppConfig.advertisingId, ids[2]);
        assertEquals("new", ids[3]);
        assertEquals(MyApplication.deviceId(), ids[4]);
    }

    @Test
    public void androidBridgeOpensLinksOutsideTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.AndroidJsBridge android =
                (MainActivity.AndroidJsBridge) shadowOf(main.webView).getJavascriptInterface("android");
        assertTrue(android.IsOnline());
        assertEquals("official", android.getChannel());

        String store = "https://play.google.com/store/apps/details?id=com.example";
        // Only a browser resolves the store link here, so launchBrowser opens the store URL as it
        // is.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store)), app("com.example.browser"));
        android.launchBrowser(store);
        assertEquals(Uri.parse(store), shadowOf(main).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example"))
                .setPackage("com.android.vending");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
        android.launchBrowser(store);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(market.getData(), opened.getData());

        // Other https links open as they are, and a javascript: address starts nothing.
        android.launchBrowser("https://site.example/help");
        assertEquals(Uri.parse("https://site.example/help"), shadowOf(main).getNextStartedActivity().getData());
        android.launchBrowser("javascript:void(0)");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds an entry the shadow package manager can resolve to: the package, plus an activity
     * named after it with ".Main" appended.
     */
    static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void backGoesBackUnlessOnTheHomePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(main.webView);
        // The history ends on homeUrl, so the back key there does not go back in the web view.
        main.homeUrl = "https://home.example/";
        web.pushEntryToHistory("https://start.example/");
        web.pushEntryToHistory(main.homeUrl);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, web.getGoBackInvocations());

        // One page deeper, the back key goes back once and reports the key as handled.
        web.pushEntryToHistory("https://home.example/loan");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }
}
