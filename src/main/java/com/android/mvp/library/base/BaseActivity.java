/*
 * Base for plain Activity screens that ties a screen to a BasePresenter and fixes the startup
 * order. onCreate sets the subclass layout, then runs onPreInit, initViews and initData in that
 * order. onDestroy unbinds and drops the presenter, and touches that no view handles close the
 * soft keyboard.
 */
package com.android.mvp.library.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import modules.mvp.base.core.presenter.BasePresenter;

// Activity父类
public abstract class BaseActivity<I, P extends BasePresenter<I>> extends Activity {

    public P presenter;

    /**
     * Links both ways by pointing the presenter's view field at this activity, so p must not be
     * null.
     */
    public void setPresenter(P p) {
        presenter = p;
        presenter.view = this;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public Resources getResources() {//设置textsize不跟随系统调节
        // Runs on every resource lookup, so the font scale is forced to 1 each time before the
        // Resources is returned.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        config.fontScale=1;
        res.updateConfiguration(null,null);
        return res;
    }

    /**
     * 1.创建页面
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onPreInit();
        initViews();
        initData();
    }

    /**
     * Empty hook that runs after the layout is set but before initViews.
     */
    public void onPreInit() {
    }

    /**
     * 2.获取由子类传递过来的页面id(就是需要展示的内容)
     */
    public abstract int getLayoutId();

    /**
     * 3.初始化页面控件(加载控件,相当于xml->java代码)
     */
    public abstract void initViews();

    /**
     * 4.初始化数据
     */
    public abstract void initData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers screens that never called setPresenter; clearing the field makes
        // getPresenter return null afterwards.
        if (presenter != null) {
            presenter.unbind();
            presenter = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reached for touches no child view consumed; on finger lift with a focused view, the
        // keyboard is hidden and that call's result is returned instead of passing the event on.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            //强制隐藏键盘
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

}
