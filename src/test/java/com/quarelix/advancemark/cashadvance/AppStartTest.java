/*
 * Checks the application's start and the LunchActivity splash against a fresh MarketApiServer for
 * each test, whose url() is also MainActivity.baseUrl. Each test reads what the app posted from
 * server.events. Posts arrive from other threads, so each test first waits with AppHost.idleUntil
 * for the expected count.
 */
package com.quarelix.advancemark.cashadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarelix.advancemark.cashadvance.application.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import market.MarketApiServer;
import modules.app.main.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import tools.Codec;

// The application's start and the splash screen.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    MarketApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test, and baseUrl points at it before the application
        // or any activity starts.
        server = AppHost.server();
        MainActivity.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchSeedsTheDomainListAndALaterOneRestoresIt() throws Exception {
        // With lazy loading, this first access creates the application, and the wait below then
        // catches its first posted event.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AppHost.idleUntil(() -> server.events.size() == 1);
        JSONObject first = server.events.get(0);
        assertEquals("event_activite_begin", first.getString("eventName"));
        assertEquals("new", first.getString("newOld"));
        assertEquals("official", first.getString("channel"));
        assertEquals("1.0", first.getString("versionName"));
        assertEquals("1", first.getString("versionCode"));
        assertEquals(MyApplication.deviceId(), first.getString("device"));
        // The esid is kept so the second launch can be checked to reuse it.
        String esid = first.getString("esid");
        assertEquals(32, esid.length());
        // Only the server's own address and SEEDED are stored at this point; MIRROR is not yet in
        // the list.
        assertEquals(server.url() + "," + AppHost.SEEDED,
                Codec.decode(app.getSharedPreferences("Url", 0).getString("Url", "")));

        // A later launch of the same install: the stored first domain becomes baseUrl again.
        AppConfig.installId = null;
        // The address is set outside the stored list, so the assertion below can only pass if
        // onCreate takes baseUrl from storage.
        MainActivity.baseUrl = "https://www.portal.example";
        app.onCreate();
        assertEquals(server.url(), MainActivity.baseUrl);
        AppHost.idleUntil(() -> server.events.size() == 2);
        // For the same install, newOld turns to "old" while the esid stays unchanged.
        assertEquals("old", server.events.get(1).getString("newOld"));
        assertEquals(esid, server.events.get(1).getString("esid"));
    }

    @Test
    public void splashCountsDownThenOpensTheMainScreenOnce() throws Exception {
        // Font scale 2 is set before the activity starts, and the assertion below shows
        // LunchActivity still runs with 1.
        RuntimeEnvironment.setFontScale(2f);
        LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        assertEquals(1f, lunch.getResources().getConfiguration().fontScale, 0f);
        // The first entry is the text right after setup, before any looper time. Each pass adds
        // what is shown one second later, so five entries cover four seconds: 3, 2, 1, 1, then 0.
        List<String> shown = new ArrayList<>(List.of(lunch.countdownText.getText().toString()));
        for (int second = 0; second < 4; second++) {
            AppHost.idle(Duration.ofSeconds(1));
            shown.add(lunch.countdownText.getText().toString());
        }
        assertEquals(List.of("3", "2", "1", "1", "0"), shown);
        // getNextStartedActivity takes the intent off the queue, so the null that follows shows
        // MainActivity was started exactly once.
        Intent next = shadowOf(lunch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(lunch).getNextStartedActivity());
        assertTrue(lunch.isFinishing());

        // The three events are the application's start event and the splash's welcome pair. The
        // end event carries the vest name and the same esid as the first.
        AppHost.idleUntil(() -> server.events.size() == 3);
        assertEquals(List.of("event_activite_begin", "event_welcome_begin", "event_welcome_end"), server.eventNames());
        JSONObject end = server.events.get(2);
        assertEquals("Cash Advance", end.getString("vestName"));
        assertEquals(server.events.get(0).getString("esid"), end.getString("esid"));
        assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    @Test
    public void skipOpensTheMainScreenOnce() throws Exception {
        // At once, and in the last second, when no tick comes before the timer ends.
        for (long waitMillis : new long[] {0, 3500}) {
            // Each pass builds a fresh activity, so its started-activity queue is empty and the
            // null check only sees this pass.
            LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
            AppHost.idle(Duration.ofMillis(waitMillis));
            lunch.skipLayout.performClick();
            // Five more seconds outlast the countdown, so a second start by the timer would show
            // up in the null check.
            AppHost.idle(Duration.ofSeconds(5));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(lunch).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(lunch).getNextStartedActivity());
        }
    }
}
