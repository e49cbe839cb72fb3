/*
 * Forwards the splash screen's event log answer to the bound BaseView: a parsed BaseBean goes to
 * onBeanLoaded, any failure to onError, both on the main thread after JsonCallback's unbind check.
 */
package modules.app.main.core.presenter;

import com.android.mvp.library.base.BaseBean;

import core.module.shared.support.callback.JsonCallback;
import modules.app.main.core.view.BaseView;

// The splash screen's event log answer.
public class InsertEventCallback extends JsonCallback<BaseBean> {

    public InsertEventCallback(LunchPresenter presenter) {
        super(presenter);
    }

    @Override
    public void onSuccess(BaseBean bean) {
        ((BaseView) presenter.view).onBeanLoaded(bean);
    }

    @Override
    public void onError(Exception e) {
        ((BaseView) presenter.view).onError(e);
    }
}
