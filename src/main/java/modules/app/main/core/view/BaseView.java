/*
 * Splash screen callbacks; InsertEventCallback calls onBeanLoaded and onError on the main thread.
 */
package modules.app.main.core.view;

import com.android.mvp.library.base.BaseBean;
import com.quarelix.advancemark.cashadvance.bean.Domainbean;

// The splash screen's view.
public interface BaseView {

    void onDomainLoaded(Domainbean bean);

    void onBeanLoaded(BaseBean bean);

    void onError(Exception ex);
}
