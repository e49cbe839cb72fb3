/*
 * Holds an untyped view reference between bind and unbind; JsonCallback checks it for null to drop
 * answers that arrive late.
 */
package modules.mvp.base.core.presenter;

/**
 * Presenter父类. I names the view interface the presenter reports to; view holds the activity or
 * fragment that implements it while it is alive.
 */
public class BasePresenter<I> {

    public Object view;

    public void bind(Object view) {
        this.view = view;
    }

    public void unbind() {
        view = null;
    }
}
