/*
 * Presenter for the main screen, typed to report to MainView.
 */
package modules.app.main.web.presenter;

import modules.app.main.web.view.MainView;
import modules.mvp.base.core.presenter.BasePresenter;

public class MainPresenter extends BasePresenter<MainView> {
}
