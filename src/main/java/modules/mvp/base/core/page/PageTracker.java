/*
 * Keeps two static page names current from lifecycle callbacks. onActivityCreated attaches a
 * recursive fragment listener to each FragmentActivity, and each resume overwrites activityPage or
 * fragmentPage with the simple class name. currentPage reads only activityPage. Nothing clears
 * either name when a page pauses or is destroyed, so the last resumed page stays named until
 * another resumes.
 */
package modules.mvp.base.core.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Names the page the user is on, for the page statistics. Registered by BaseApplication as its
 * activity lifecycle callbacks: the last resumed activity is the activity page, and the last resumed
 * fragment of a FragmentActivity is the fragment page.
 */
public class PageTracker implements Application.ActivityLifecycleCallbacks {

    public static String activityPage;
    public static String fragmentPage;

    public static String currentPage() {
        return activityPage;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Other activities still update activityPage, but their fragments are never tracked.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment f) {
                            // Nested child fragments also land here, since the listener is
                            // registered recursively, so the latest resume wins; e.g. a child
                            // resuming after its parent leaves the child's name.
                            fragmentPage = f.getClass().getSimpleName();
                        }
                    }, true);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // e.g. resuming CompatActivity sets "CompatActivity"; an anonymous activity class would
        // give an empty simple name.
        activityPage = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
