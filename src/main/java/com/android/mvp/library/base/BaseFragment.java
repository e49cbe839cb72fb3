/*
 * Base for support-library fragments that inflates the layout once and keeps it in rootView across
 * view recreations. onCreateView hands out that cached view, and onActivityCreated then marks the
 * host ready and runs initViews and initData. setUserVisibleHint binds the presenter and calls
 * onVisible only after that point. When the view is torn down, the fragment page is recorded
 * through Codec and flushed.
 */
package com.android.mvp.library.base;

import tools.Codec;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import modules.mvp.base.core.page.PageTracker;
import modules.mvp.base.core.presenter.BasePresenter;

//Fragment父类
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseFragment<I, P extends BasePresenter<I>> extends Fragment implements
        View.OnClickListener {
    public ViewGroup rootView;
    /**
     * Stays false until onActivityCreated, so visibility hints that arrive earlier neither call
     * onVisible nor bind the presenter.
     */
    public boolean activityCreated = false;

    public P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 当Fragment与Activity发生关联时调用
        getActivity();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before initViews and initData, so a visibility hint raised from inside
        // them is already acted on.
        activityCreated = true;
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when rootView is null keeps the view and its state when the fragment's
        // view is recreated, for example after it is swapped out and back in.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached view may still belong to its previous container; it is detached first because
        // a view with a parent cannot be added to another.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is unbound here but the field is kept.
            presenter.unbind();
        }
    }

    @Override
    public void onDestroyView() {
        Codec.record(PageTracker.fragmentPage);
        Codec.flush();
        super.onDestroyView();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visible hint after activity creation binds again, so bind can run several times for
        // one fragment.
        if (activityCreated && isVisibleToUser) {
            onVisible();
            if (presenter != null) {
                presenter.bind(this);
            }
        }
    }

    /**
     * fragment do something when user visible
     */
    public void onVisible() {
    }

    @Override
    @Nullable
    public ViewGroup getView() {
        // Returns the cached root, so the view stays available even outside the view lifecycle.
        return rootView;
    }
}
