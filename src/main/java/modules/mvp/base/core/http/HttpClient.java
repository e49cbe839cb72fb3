/*
 * Sends form POSTs through one shared OkHttpClient, so every request uses the same connection pool
 * and dispatcher.
 */
package modules.mvp.base.core.http;

import java.util.Map;

import core.module.shared.support.callback.JsonCallback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

// Posts forms to the market API; the answer reaches the callback on the main thread.
public class HttpClient {

    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params as a form body, with tag on the request.
     */
    public static void post(Object tag, String url, Map<String, String> params, JsonCallback<?> callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Each map entry becomes one form field, added in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        // OkHttp keeps the tag on the request, where it can be read back from the call; enqueue
        // returns at once and the callback later runs on OkHttp's thread.
        Request request = new Request.Builder().url(url).tag(tag).post(body.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
