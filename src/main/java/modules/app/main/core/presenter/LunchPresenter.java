/*
 * Presenter for the splash screen, typed to report to BaseView.
 */
package modules.app.main.core.presenter;

import modules.app.main.core.view.BaseView;
import modules.mvp.base.core.presenter.BasePresenter;

public class LunchPresenter extends BasePresenter<BaseView> {
}
