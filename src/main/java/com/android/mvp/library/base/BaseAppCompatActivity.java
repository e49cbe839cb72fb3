/*
 * Base for AppCompat screens that sets the subclass layout in onCreate and then runs initViews and
 * initData in that order. It holds a presenter field but has no setter, so subclasses assign it
 * directly. On destroy it records the current page through Codec and flushes before the usual
 * teardown, then unbinds the presenter.
 */
package com.android.mvp.library.base;

import tools.Codec;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import modules.mvp.base.core.page.PageTracker;
import modules.mvp.base.core.presenter.BasePresenter;

// Activity父类
public abstract class BaseAppCompatActivity<I, P extends BasePresenter<I>> extends
        AppCompatActivity {

    public P presenter;

    @Override
    public Resources getResources() {//设置textsize不跟随系统调节
        // Runs on every resource lookup, so the font scale is set to 1 each time before the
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
        initViews();
        initData();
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
        // Recording and flushing happen before super.onDestroy, while PageTracker still reports
        // this screen.
        Codec.record(PageTracker.currentPage());
        Codec.flush();
        super.onDestroy();
        // The null check covers subclasses that never assigned a presenter.
        if (presenter != null) {
            presenter.unbind();
            presenter = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reached for touches no child view consumed; on finger lift with a focused view, the
        // keyboard hide result is returned and the event is not passed on.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            //强制隐藏键盘
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

}
