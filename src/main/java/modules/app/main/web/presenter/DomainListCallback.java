/*
 * Builds a Domainbean from the domain list answer by overriding read, then passes it, or any
 * failure, to the bound MainView on the main thread.
 */
package modules.app.main.web.presenter;

import com.quarelix.advancemark.cashadvance.bean.Domainbean;

import core.module.shared.support.callback.JsonCallback;
import modules.app.main.web.view.MainView;

import org.json.JSONObject;

// The domain list's answer.
public class DomainListCallback extends JsonCallback<Domainbean> {

    public DomainListCallback(MainPresenter presenter) {
        super(presenter);
    }

    @Override
    public Domainbean read(JSONObject json) {
        // Overriding read is what makes T really a Domainbean; the inherited read would return a
        // plain BaseBean and fail the cast when onSuccess runs.
        return new Domainbean(json);
    }

    @Override
    public void onSuccess(Domainbean bean) {
        ((MainView) presenter.view).onDomainListLoaded(bean);
    }

    @Override
    public void onError(Exception e) {
        ((MainView) presenter.view).onError(e);
    }
}
