/*
 * Answer handler whose inherited empty onSuccess and onError drop both the answer and any failure.
 */
package modules.app.main.web.presenter;

import com.android.mvp.library.base.BaseBean;

import core.module.shared.support.callback.JsonCallback;

// The main screen's event log answer, which changes no screen.
public class EventLogCallback extends JsonCallback<BaseBean> {

    public EventLogCallback(MainPresenter presenter) {
        super(presenter);
    }
}
