/*
 * Robolectric tests for BaseActivity, BaseAppCompatActivity and BaseFragment, each driven by a
 * small subclass that records its hook calls. They check the order of onPreInit, initViews and
 * initData, that the presenter is bound to the page and unbound on destroy or removal, that
 * releasing a touch hides the soft keyboard, and that the page name reaches Codec's log.
 * LazyApplication defers creating the application until a test needs it.
 */
package com.android.mvp.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quarelix.advancemark.cashadvance.AppHost;
import com.quarelix.advancemark.cashadvance.MainActivity;
import com.quarelix.advancemark.cashadvance.R;

import java.util.ArrayList;
import java.util.List;

import modules.mvp.base.core.presenter.BasePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

// The MVP base library, driven by small subclasses as a library's caller would write them.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BaseLibraryTest {

    /**
     * A bare presenter with no view interface type, enough to watch bind and unbind.
     */
    public static class Presenter extends BasePresenter<Object> {
    }

    public static class PlainActivity extends BaseActivity<Object, Presenter> {
        /**
         * Hook names in call order, compared as a whole by the first test.
         */
        final List<String> calls = new ArrayList<>();
        EditText input;

        public int getLayoutId() {
            return R.layout.activity_lunch;
        }

        public void onPreInit() {
            // Records whether the layout is already in place when onPreInit runs, by looking up a
            // view from activity_lunch; the test expects true.
            calls.add("onPreInit, layout set: " + (findViewById(R.id.countdown) != null));
        }

        public void initViews() {
            calls.add("initViews");
            // The first test checks through presenter.view that setPresenter bound this activity.
            setPresenter(new Presenter());
            // Added over the layout so the keyboard test has a view to focus.
            input = new EditText(this);
            addContentView(input, new FrameLayout.LayoutParams(100, 100));
        }

        public void initData() {
            calls.add("initData");
        }
    }

    public static class CompatActivity extends BaseAppCompatActivity<Object, Presenter> {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, since AppCompat activities need
            // one before their content is built.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        public int getLayoutId() {
            return R.layout.activity_lunch;
        }

        public void initViews() {
            // Binds directly instead of through setPresenter; the test then checks that destroy
            // still clears both the view and this field.
            presenter = new Presenter();
            presenter.bind(this);
        }

        public void initData() {
        }
    }

    public static class PageFragment extends BaseFragment<Object, Presenter> {
        final List<String> calls = new ArrayList<>();

        public int getLayoutId() {
            return R.layout.activity_lunch;
        }

        public void initViews() {
            // Records whether rootView exists when initViews runs; the test expects true.
            calls.add("initViews, root inflated: " + (rootView != null));
            // Created without bind; the fragment test expects binding to happen only once the
            // fragment becomes visible.
            presenter = new Presenter();
        }

        public void initData() {
            calls.add("initData");
        }

        public void onVisible() {
            calls.add("onVisible");
        }
    }

    @Before
    public void pointAtNoServer() throws Exception {
        // The static base URL is set again before every test, so each test starts from the same
        // value.
        MainActivity.baseUrl = AppHost.deadUrl();
    }

    @Test
    public void baseActivityInitsInOrderHidesTheKeyboardAndUnbinds() {
        // setup drives create, start, post-create, resume and visible, so all three hooks have run
        // by the next line.
        ActivityController<PlainActivity> controller = Robolectric.buildActivity(PlainActivity.class).setup();
        PlainActivity activity = controller.get();
        assertEquals(List.of("onPreInit, layout set: true", "initViews", "initData"), activity.calls);
        Presenter presenter = activity.getPresenter();
        assertSame(activity, presenter.view);

        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        shadowOf(activity).setCurrentFocus(activity.input);
        keyboard.showSoftInput(activity.input, 0);
        // ACTION_DOWN leaves the keyboard showing while ACTION_UP hides it, so hiding happens on
        // release only.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Destroy must clear both the presenter's view and the activity's presenter reference.
        controller.pause().stop().destroy();
        assertNull(presenter.view);
        assertNull(activity.getPresenter());
    }

    @Test
    public void appCompatActivityRecordsItsPageAndUnbindsOnDestroy() {
        ActivityController<CompatActivity> controller = Robolectric.buildActivity(CompatActivity.class).setup();
        Presenter presenter = controller.get().presenter;
        controller.pause().stop().destroy();
        // The single name in brackets shows that the activity's page was recorded once and flushed
        // by the time destroy finished.
        assertEquals("pages [CompatActivity]", ShadowLog.getLogsForTag("Codec").get(0).msg);
        assertNull(presenter.view);
        assertNull(controller.get().presenter);
    }

    @Test
    public void fragmentInitsOnceItsActivityExistsBindsWhenVisibleAndRecordsItsPage() {
        CompatActivity activity = Robolectric.buildActivity(CompatActivity.class).setup().get();
        PageFragment fragment = new PageFragment();
        // commitNow adds the fragment synchronously, so its views and hooks have run before the
        // next assertion.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(List.of("initViews, root inflated: true", "initData"), fragment.calls);

        // setUserVisibleHint(true) is the visibility trigger: it adds onVisible as the third call
        // and binds the presenter to the fragment.
        fragment.setUserVisibleHint(true);
        assertEquals("onVisible", fragment.calls.get(2));
        assertSame(fragment, fragment.presenter.view);

        // A reused root leaves its old container.
        assertNotNull(fragment.getView().getParent());
        // Same root object back, now with no parent, even though a different container was passed.
        assertSame(fragment.getView(), fragment.onCreateView(LayoutInflater.from(activity), new FrameLayout(activity), null));
        assertNull(fragment.getView().getParent());

        // Removing the fragment is what flushes its page name and unbinds its presenter.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The activity is never destroyed in this test, so the first Codec line comes from the
        // fragment's removal.
        assertEquals("pages [PageFragment]", ShadowLog.getLogsForTag("Codec").get(0).msg);
        assertNull(fragment.presenter.view);
    }
}
