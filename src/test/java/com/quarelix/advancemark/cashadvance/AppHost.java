/*
 * Shared set-up for the Robolectric tests and the start class. server() builds a MarketApiServer
 * whose vest 435 lists its own url() ahead of SEEDED and MIRROR. idle and idleUntil advance the
 * paused main looper and sleep briefly in real time, so the server's threads can answer between
 * looper steps.
 */
package com.quarelix.advancemark.cashadvance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import market.MarketApiServer;

/**
 * What the start class and the tests share: the market API replacement, serving vest 435 with its
 * own address first, and a main looper that runs while the server answers on other threads.
 */
public final class AppHost {

    static final String SEEDED = "https://www.lending-service.example";
    static final String MIRROR = "https://www.lending-mirror.example";

    static MarketApiServer server() throws IOException {
        // The map is filled only after the server exists, because the first address of vest 435 is
        // the server's own url().
        Map<String, List<String>> vests = new HashMap<>();
        MarketApiServer server = new MarketApiServer(vests);
        vests.put("435", List.of(server.url(), SEEDED, MIRROR));
        return server;
    }

    public static void idle(Duration duration) throws InterruptedException {
        // There is one step per started 100 ms: 250 ms runs three steps, which is 300 ms of looper
        // time, and 0 ms runs none.
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the main looper in 100 ms steps until done holds, for at most 200 steps.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // After 200 steps it returns without failing, so the assertions that follow are what
        // report a condition that never held.
        for (int step = 0; step < 200 && !done.getAsBoolean(); step++) {
            idle(Duration.ofMillis(100));
        }
    }

    /**
     * An address on this machine where nothing listens.
     */
    public static String deadUrl() throws IOException {
        // Port 0 lets the system pick a free port, and the socket closes when the try ends, so
        // nothing listens there once the address is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    static List<String> names(MarketApiServer server, String eventName) {
        // This is a copy, so removeIf leaves the server's list untouched; the size of the result
        // counts the events with that name.
        List<String> names = new ArrayList<>(server.eventNames());
        names.removeIf(name -> !name.equals(eventName));
        return names;
    }
}
