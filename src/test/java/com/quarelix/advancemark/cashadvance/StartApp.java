/*
 * One server serves the whole class, started before it and stopped after it. start() runs
 * LunchActivity for five seconds of looper time, which outlasts the countdown the splash test sees
 * end within four. It then builds MainActivity from the intent the splash started and gives it one
 * more second. Finally it prints the server's event names, the loaded address and the decoded
 * domain list.
 */
package com.quarelix.advancemark.cashadvance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import market.MarketApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tools.Codec;

/**
 * Starts the app with Robolectric as its host, against the market API replacement in stubs/:
 * launches the launcher activity, lets the countdown end, follows to MainActivity and prints what
 * came back. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

    /**
     * The field is static because BeforeClass and AfterClass run on the class, not on an instance.
     */
    static MarketApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity.baseUrl = server.url();
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        AppHost.idle(Duration.ofSeconds(5));
        Intent next = shadowOf(lunch).getNextStartedActivity();
        // The main screen is built from the intent the splash started, so it starts the way the
        // splash launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.idle(Duration.ofSeconds(1));

        System.out.println("Events the server holds: " + server.eventNames());
        System.out.println("Web view loaded: " + shadowOf(main.webView).getLastLoadedUrl());
        System.out.println("Stored domain list: " + Codec.decode(
                main.getSharedPreferences("Url", 0).getString("Url", "")));
    }
}
