/*
 * Checks the signed form that Codec builds, Codec's round trip for a domain-list string, and how
 * HttpClient.post reports back to a JsonCallback. The post tests send the form either to a local
 * MarketApiServer or to AppHost's dead URL. Each then waits with AppHost.idleUntil until the
 * Recorder holds its first result. Recorder asserts that every callback runs on the main looper.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.quarelix.advancemark.cashadvance.AppHost;
import com.quarelix.advancemark.cashadvance.MainActivity;
import com.android.mvp.library.base.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.module.shared.support.callback.JsonCallback;
import market.MarketApiServer;
import modules.mvp.base.core.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

// The signed request form, its transport and the stored domain list's encoding.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SignedRequestTest {

    /**
     * Collects what reaches the callback, noting whether it came on the main thread.
     */
    static class Recorder extends JsonCallback<BaseBean> {
        /**
         * Holds beans from onSuccess and exceptions from onError, in arrival order; each test
         * reads only the first entry.
         */
        final List<Object> results = new ArrayList<>();

        Recorder(Application app) {
            super(app);
        }

        @Override
        public void onSuccess(BaseBean bean) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(bean);
        }

        @Override
        public void onError(Exception e) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(e);
        }
    }

    @Test
    public void formCarriesTheJsonAndItsUppercaseMd5() {
        Map<String, String> form = Codec.encode(Map.of("vestId", "435"));
        // The expected value ends in a newline, so Codec's Base64 output includes a line break;
        // the server's MIME decoder accepts it.
        assertEquals("eyJ2ZXN0SWQiOiI0MzUifQ==\n", form.get("base64_android"));
        assertEquals("684F069A985F7D55B4BC0A3CF50F6B0F", form.get("md5_android"));

        String domains = "https://a.example,https://b.example";
        assertEquals(domains, Codec.decode(Codec.encode(domains)));
        // Decoding gives an empty string both for empty input and for text that is not Base64,
        // rather than throwing.
        assertEquals("", Codec.decode(""));
        assertEquals("", Codec.decode("not base64!"));
    }

    @Test
    public void postHandsTheAnswersBeanToTheCallbackOnTheMainThread() throws Exception {
        MainActivity.baseUrl = AppHost.deadUrl();
        Application app = RuntimeEnvironment.getApplication();
        // Vest "435" maps to an empty domain list, but it is known, so the server answers status
        // "1"; an unknown vestId would give "0".
        MarketApiServer server = new MarketApiServer(Map.of("435", List.of()));
        try {
            Recorder answer = new Recorder(app);
            HttpClient.post(this, server.url() + "/api/market/checkVisit", Codec.encode(Map.of("vestId", "435")), answer);
            // The callback arrives later on the main looper, so the test must wait; reading
            // results at once would find the list empty.
            AppHost.idleUntil(() -> !answer.results.isEmpty());
            assertEquals("1", ((BaseBean) answer.results.get(0)).getStatus());

        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void postToADeadPortReachesOnError() throws Exception {
        MainActivity.baseUrl = AppHost.deadUrl();
        Recorder answer = new Recorder(RuntimeEnvironment.getApplication());
        HttpClient.post(this, MainActivity.baseUrl + "/api/market/checkVisit", Codec.encode(Map.of("vestId", "435")), answer);
        AppHost.idleUntil(() -> !answer.results.isEmpty());
        // Nothing listens at the dead URL, so the failed connection reaches onError as an
        // IOException.
        assertTrue(answer.results.get(0) instanceof java.io.IOException);
    }
}
