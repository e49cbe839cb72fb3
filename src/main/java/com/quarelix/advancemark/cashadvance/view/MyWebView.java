/*
 * A WebView subclass whose three constructors pass straight through to WebView. setOnOveredScroll
 * keeps nothing and ScrollListener declares no methods, so over-scroll handling matches plain
 * WebView.
 */
package com.quarelix.advancemark.cashadvance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        // XML inflation lands here. It passes the web view's default style attribute.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnOveredScroll(ScrollListener listener) {
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface ScrollListener {
    }
}
