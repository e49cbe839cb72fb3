/*
 * Passes the visit check's parsed BaseBean to MainView.onVisitResult and any failure to
 * MainView.onError, on the main thread and only while the presenter is bound.
 */
package modules.app.main.web.presenter;

import com.android.mvp.library.base.BaseBean;

import core.module.shared.support.callback.JsonCallback;
import modules.app.main.web.view.MainView;

// The visit check's answer.
public class VisitCallback extends JsonCallback<BaseBean> {

    public VisitCallback(MainPresenter presenter) {
        super(presenter);
    }

    @Override
    public void onSuccess(BaseBean bean) {
        ((MainView) presenter.view).onVisitResult(bean);
    }

    @Override
    public void onError(Exception e) {
        ((MainView) presenter.view).onError(e);
    }
}
