/*
 * Installs PageTracker for every activity when the process starts, so activityPage and
 * fragmentPage follow the screens from the first one on.
 */
package core.base.lib.common.app;

import android.app.Application;

import modules.mvp.base.core.page.PageTracker;

// Application父类: tracks the page the user is on for the page statistics.
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new PageTracker());
    }
}
