package com.quarelix.advancemark.cashadvance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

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

    static MarketApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MarketApiServer(Map.of("435", List.of("https://www.lending-service.example",
                "https://www.lending-mirror.example")));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity.baseUrl = server.url();
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        idle(Duration.ofSeconds(5));
        Intent next = shadowOf(lunch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(Duration.ofSeconds(1));

        System.out.println("Events the server holds: " + server.eventNames());
        System.out.println("Web view loaded: " + shadowOf(main.webView).getLastLoadedUrl());
        System.out.println("Stored domain list: " + Codec.decode(
                main.getSharedPreferences("Url", 0).getString("Url", "")));
    }

    /**
     * Lets the clock run, in steps, so that the answers from the server's thread arrive.
     */
    static void idle(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
