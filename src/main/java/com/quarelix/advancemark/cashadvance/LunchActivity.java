/*
 * Splash screen that shows a countdown for about four seconds and then opens MainActivity, either
 * when the timer ends or when the user taps skip. initViews must create the presenter first,
 * because every event upload goes through it. Start and end events are sent to the backend as
 * signed form posts, and page views are also logged with the Facebook events logger. Resource
 * lookups are kept at the default font scale.
 */
package com.quarelix.advancemark.cashadvance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.Codec;

import modules.mvp.base.core.http.HttpClient;
import modules.app.main.core.view.BaseView;
import modules.app.main.core.presenter.InsertEventCallback;
import modules.app.main.core.presenter.LunchPresenter;
import modules.app.main.core.config.AppConfig;

import com.android.mvp.library.base.BaseActivity;
import com.android.mvp.library.base.BaseBean;
import com.quarelix.advancemark.cashadvance.application.MyApplication;
import com.quarelix.advancemark.cashadvance.bean.Domainbean;
import com.facebook.appevents.AppEventsLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class LunchActivity extends BaseActivity<BaseView, LunchPresenter> implements BaseView {

    /**
     * Only written by goToMain, which sets it to 0 for display.
     */
    public int countdown = 3;
    public CountDownTimer countDownTimer;

    public AppEventsLogger logger = AppEventsLogger.newLogger(null);

    public TextView countdownText;                    //倒计时
    public LinearLayout skipLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lunch;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        // Must come before logEvent, since uploadEventLog reads the presenter and its view.
        setPresenter(new LunchPresenter());

        countdownText = findViewById(R.id.countdown);
        skipLayout = findViewById(R.id.skip_layout);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                goToMain(LunchActivity.this);
            }
        });

        logEvent("event_welcome_begin", null);
        logger.logEvent("event_pv_welcome", null);
        // Runs for 4000 ms with a tick every 1000 ms; each tick shows the whole seconds left, for
        // example 2950 ms shows "2".
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Ticks under one second are skipped, so "0" is only written by goToMain.
                if (countdownText != null && millisUntilFinished >= 1000) {
                    countdownText.setText(String.valueOf(millisUntilFinished / 1000));
                }
                if (isFinishing()) {
                    // Skip cancels the timer itself; a tick after finish cancels it too, so
                    // goToMain is not run a second time from onFinish.
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                goToMain(LunchActivity.this);
            }
        }.start();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The configuration is only reset when the scale differs from 1, so normal lookups are not
        // re-applied on every call.
        if (res.getConfiguration().fontScale != 1) {
            // setToDefaults gives a scale of 1, which is applied together with the current display
            // metrics.
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 组装事件参数并上报
     */
    public final void logEvent(String event_name, String event_params) {
        // Used only when no parameters are given, so the event then carries the send time as
        // "yyyy-MM-dd HH:mm:ss" in the Asia/Shanghai zone, whatever the device zone is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        Map<String, String> params = new HashMap<>();
        params.put("vestId", "435");
        params.put("vestName", "Cash Advance");
        params.put("versionCode", MyApplication.versionCode);
        params.put("device", MyApplication.deviceId());
        params.put("eventName", event_name);
        params.put("versionName", MyApplication.versionName);
        params.put("channel", MyApplication.channel);
        if (event_params == null) {
            params.put("eventParams", df.format(new Date()));
        } else {
            params.put("eventParams", event_params);
        }
        params.put("esid", AppConfig.getEsid());
        params.put("gaid", AppConfig.getGaid());
        params.put("anid", AppConfig.getAnid());
        params.put("newOld", AppConfig.getNewOld());

        uploadEventLog(params);
    }

    public void uploadEventLog(Map<String, String> params) {
        String url = MainActivity.baseUrl + "/api/market/insertAppEventLog";
        LunchPresenter presenter = getPresenter();
        // The plain map is passed through Codec.encode, and only its result is posted.
        Map<String, String> signedParams = Codec.encode(params);
        // presenter.view is this activity as set by setPresenter; the callback receives the
        // presenter.
        HttpClient.post(presenter.view, url, signedParams, new InsertEventCallback(presenter));
    }

    /**
     * Shared by the skip click and the timer's onFinish; it logs a page view and the end event,
     * then replaces the splash with MainActivity.
     */
    public static void goToMain(LunchActivity activity) {
        activity.countdown = 0;
        // Needs countdownText, which initViews sets before the timer or the skip listener can run.
        activity.countdownText.setText(String.valueOf(activity.countdown));
        activity.logger.logEvent("event_pv_welcome", null);
        activity.logEvent("event_welcome_end", null);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * BaseView callbacks are left empty because this screen does not use presenter results.
     */
    @Override
    public void onDomainLoaded(Domainbean bean) {
    }

    @Override
    public void onBeanLoaded(BaseBean tDomainBean) {

    }

    @Override
    public void onError(Exception ex) {
    }
}
