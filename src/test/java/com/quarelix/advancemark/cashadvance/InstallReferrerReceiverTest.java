/*
 * Delivers the INSTALL_REFERRER broadcast the way the system would, to each receiver the manifest
 * declares for this package. It then checks that exactly one referrer post reaches the
 * MarketApiServer, carrying the referrer text, the device id and the esid.
 */
package com.quarelix.advancemark.cashadvance;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quarelix.advancemark.cashadvance.application.MyApplication;

import java.time.Duration;

import market.MarketApiServer;
import modules.app.main.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

// The Play Store's install referrer broadcast reaches the market API.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InstallReferrerReceiverTest {

    /**
     * What the system does with a broadcast: every receiver the manifest declares for it gets it.
     */
    static void deliver(Application app, Intent broadcast) throws Exception {
        // queryBroadcastReceivers matches the intent against the manifest's receivers, and the
        // intent's setPackage limits the match to this app.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            // Each receiver is built by reflection through its no-argument constructor and called
            // directly on the test thread.
            BroadcastReceiver instance = (BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            instance.onReceive(app, broadcast);
        }
    }

    @Test
    public void referrerBroadcastIsPostedSigned() throws Exception {
        MarketApiServer server = AppHost.server();
        try {
            MainActivity.baseUrl = server.url();
            Application app = RuntimeEnvironment.getApplication();
            Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
            // The broadcast is sent once without the referrer extra and once with it. Only one
            // post is expected, so the bare broadcast must post nothing.
            deliver(app, broadcast);
            deliver(app, new Intent(broadcast).putExtra("referrer", "utm_source=test"));
            AppHost.idleUntil(() -> !server.referrers.isEmpty());
            // Waiting half a second after the first post arrives gives any second post time to
            // show up before the count is checked.
            AppHost.idle(Duration.ofMillis(500));

            assertEquals(1, server.referrers.size());
            JSONObject referrer = server.referrers.get(0);
            assertEquals("utm_source=test", referrer.getString("referrer"));
            assertEquals(MyApplication.deviceId(), referrer.getString("imei"));
            assertEquals(AppConfig.getEsid(), referrer.getString("esid"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
