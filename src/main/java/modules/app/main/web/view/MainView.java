/*
 * Main screen callbacks; DomainListCallback and VisitCallback call them on the main thread, and
 * both report failures through onError.
 */
package modules.app.main.web.view;

import com.android.mvp.library.base.BaseBean;
import com.quarelix.advancemark.cashadvance.bean.Domainbean;

// The main screen's view.
public interface MainView {

    void onError(Exception e);

    void onVisitResult(BaseBean response);

    void onDomainListLoaded(Domainbean response);
}
