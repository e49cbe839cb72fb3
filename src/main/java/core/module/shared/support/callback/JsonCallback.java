/*
 * Adapts an OkHttp Callback to typed results. onResponse or onFailure runs on OkHttp's thread,
 * read turns the JSON into a bean, and deliver posts the outcome to the main looper, where
 * onSuccess or onError runs. Subclasses override read to build their own bean type, and override
 * onSuccess and onError to reach their view. The presenter field ties delivery to
 * BasePresenter.view, which is checked only when the posted runnable runs.
 */
package core.module.shared.support.callback;

import android.content.Context;
import android.os.Handler;

import com.android.mvp.library.base.BaseBean;

import java.io.IOException;

import modules.mvp.base.core.presenter.BasePresenter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a market API answer's JSON into a bean and hands it to onSuccess on the main thread. A failed
 * call, a non-2xx answer or unreadable JSON goes to onError instead. With a presenter, nothing is
 * handed on once the presenter's view is unbound.
 */
public class JsonCallback<T extends BaseBean> implements Callback {

    public final Handler handler;
    public BasePresenter<?> presenter;

    public JsonCallback(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public JsonCallback(BasePresenter<?> presenter) {
        // Requires presenter.view to be a Context already, so bind must run before this
        // constructor; that context's main looper becomes the delivery thread.
        this((Context) presenter.view);
        this.presenter = presenter;
    }

    /**
     * Reads the answer into this callback's bean.
     */
    @SuppressWarnings("unchecked")
    public T read(JSONObject json) {
        // The default builds only a BaseBean, so the unchecked cast holds only for T = BaseBean; a
        // callback with a richer bean must override read, as DomainListCallback does.
        return (T) new BaseBean(json);
    }

    public void onSuccess(T bean) {
    }

    public void onError(Exception e) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every branch, including the non-2xx and bad-JSON
        // ones.
        try (ResponseBody body = response.body()) {
            // A non-2xx answer becomes an IOException carrying the code, e.g. "HTTP 404", and then
            // takes the same error path as a network failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            deliver(read(new JSONObject(body.string())), null);
        } catch (IOException | JSONException e) {
            deliver(null, e);
        }
    }

    public void deliver(final T bean, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the runnable runs, so an answer arriving after
                // unbind is dropped; a callback built from a plain Context has no presenter and
                // always delivers.
                if (presenter != null && presenter.view == null) {
                    return;
                }
                if (error == null) {
                    onSuccess(bean);
                } else {
                    onError(error);
                }
            }
        });
    }
}
