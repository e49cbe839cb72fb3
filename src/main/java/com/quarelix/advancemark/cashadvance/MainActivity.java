/*
 * Hosts the app's pages in a WebView whose base address comes from a server-supplied, rotatable
 * domain list. initViews sets up the views and WebView, then calls checkVisit. Its callback
 * onVisitResult loads baseUrl and, when the status is "1", requests the domain list, which
 * onDomainListLoaded merges into the static domainList and saves encoded through UrlStore. The
 * switch button rotates that list, saves it and re-runs checkVisit against the new head. Start-up
 * events pass through eventHandler into logEvent and insertEventLog, and two JavaScript bridges
 * let the page log events, read identifiers, check connectivity and open external links.
 */
package com.quarelix.advancemark.cashadvance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tools.Codec;
import modules.mvp.base.core.http.HttpClient;
import modules.app.main.web.DownloadHandler;
import modules.app.main.web.WebChromeHandler;
import modules.app.main.web.WebViewHandler;
import modules.app.main.web.view.MainView;
import modules.app.main.web.presenter.DomainListCallback;
import modules.app.main.web.presenter.EventLogCallback;
import modules.app.main.web.presenter.MainPresenter;
import modules.app.main.web.presenter.VisitCallback;
import modules.app.main.web.util.AdvertisingInfo;
import modules.app.main.core.config.AppConfig;
import core.module.shared.support.util.UrlStore;

import com.android.mvp.library.base.BaseActivity;
import com.android.mvp.library.base.BaseBean;
import com.quarelix.advancemark.cashadvance.application.MyApplication;
import com.quarelix.advancemark.cashadvance.bean.Domainbean;
import com.facebook.appevents.AppEventsLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MainView itself, so the view callbacks onVisitResult, onDomainListLoaded and onError
 * are handled here.
 */
public class MainActivity extends BaseActivity<MainView, MainPresenter> implements MainView {


    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Element 0 is the domain in use. Being static, the list outlives any one activity instance,
     * and both the switch button and onDomainListLoaded save it as one comma-joined string.
     */
    public static List<String> domainList = new ArrayList<>();
    /**
     * 状态视图
     */
    public TextView statusText;
    /**
     * 加载错误视图
     */
    public LinearLayout errorLayout;


    /**
     * 切换域名按钮
     */
    public TextView domainSwitchButton;

    /**
     * 域名
     */
    public TextView urlText;


    // Facebook 事件日志
    {
        // Runs as an instance initializer before any constructor body, and the returned logger is
        // not kept.
        AppEventsLogger.newLogger(null);
    }


    /**
     * 当前基础地址
     */
    public static String baseUrl = "https://www.portal.example";
    /**
     * 设备信息
     */
    public static String deviceInfo;

    /**
     * Created in initViews and null before it. It holds the encoded domain list between launches.
     */
    public UrlStore urlLoader;
    /**
     * Written from the background thread started in loadAdvertisingId, so it can still be null
     * while the first page loads.
     */
    public String advertisingId;
    /**
     * 记录事件
     */
    public static void logEventOn(MainActivity mainActivity, String eventName, String eventBundle) {
        // Lets code that holds only an activity reference reach logEvent. JsBridge uses it for
        // event_loading_completed.
        mainActivity.logEvent(eventName, eventBundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {

    }

    /**
     * setPresenter must run before checkVisit, because checkVisit reads getPresenter().view.
     * urlLoader must also exist before any domain list can be saved.
     */
    @Override
    public void initViews() {
        // app启动时检查adId
        loadAdvertisingId();

        // 获取基础信息
        deviceInfo = getDeviceInfo();

        setPresenter(new MainPresenter());
        urlLoader = new UrlStore(this);
        statusText = findViewById(R.id.tv_statusText);
        webView = findViewById(R.id.wv_web_view);
        progressBar = findViewById(R.id.prob_loading);
        RelativeLayout debugLayout = findViewById(R.id.rl_debug);

        domainSwitchButton = findViewById(R.id.btn_switch_domain);
        urlText = findViewById(R.id.tv_url);
        errorLayout = findViewById(R.id.ll_error);
        // Starts the load chain: the visit response decides whether the page loads and whether the
        // domain list is fetched.
        checkVisit();
        //日志 app开启
        Timer timer = new Timer();
        // Each timer fires once after delayMillis (200 ms) on its own background thread. It
        // therefore posts a message code to eventHandler rather than logging directly, and it
        // cancels itself so its thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Code 10 becomes event_activity_begin in eventHandler.
                eventHandler.sendEmptyMessage(10);
                timer.cancel();
            }
        }, delayMillis);
        //日志 欢迎页开始
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                // Code 30 becomes event_welcome_begin in eventHandler.
                eventHandler.sendEmptyMessage(30);
                timer1.cancel();
            }
        }, delayMillis);

        // 配置webview
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the two bridges added below.
        webSettings.setJavaScriptEnabled(true);//设置是否支持JavaScript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript自动打开窗口
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认是LOAD_DEFAULT，设置缓存模式，根据cache-control决定是否从网络存取本地缓存；LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据；LOAD_NO_CACHE:不使用缓存，只从网络获取；LOAD_CACHE_ELSE_NETWORK,只要本地有，无论是否过期，或者no-cache，都使用缓存中数据。
        webSettings.setDomStorageEnabled(true);//是否开启DOM
        webSettings.setAllowFileAccess(true);//是否允许加载文件
        webSettings.setSupportZoom(true);//允许双击放大/缩小
        webSettings.setBuiltInZoomControls(true);//是否使用内建缩放机制
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);//充满屏幕
        webSettings.setDisplayZoomControls(false);//是否显示缩放按钮
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages. The version check is needed because
            // setMixedContentMode exists only from Lollipop.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // Visible to page scripts as window.android. Only methods marked @JavascriptInterface can
        // be called from the page.
        webView.addJavascriptInterface(new AndroidJsBridge(this), "android");
        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.getSettings().setDomStorageEnabled(true); // 设置DOM storage可用

        // 设置缓存路径
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAllowFileAccess(true);

        // Visible to page scripts as window.imei, offering getMyEvent and getMyImei.
        webView.addJavascriptInterface(new JsBridge(), "imei");
        webView.setWebViewClient(new WebViewHandler(this));

        webView.setDownloadListener(new DownloadHandler(this));
        // Rotates the list one step. With [a, b, c], a is appended to give [a, b, c, a], then the
        // head is removed to give [b, c, a], and b becomes baseUrl. A single [a] grows to [a, a]
        // and shrinks back to [a]. An empty list changes nothing, so the retry goes to the same
        // baseUrl.
        domainSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (domainList != null && domainList.size() > 0) {
                    domainList.add(domainList.get(0));
                }

                if (domainList != null && domainList.size() > 1) {
                    domainList.remove(0);
                }

                if (domainList != null && domainList.size() > 0) {
                    baseUrl = domainList.get(0);
                }

                // Joins with commas, so [b, c, a] becomes "b,c,a". An empty list leaves the string
                // empty, nothing is saved, and the stored copy stays as it was.
                String encodeDomains = "";
                if (domainList != null && domainList.size() > 0) {
                    for (int x = 0; x < domainList.size(); x++) {
                        if (x == 0) {
                            encodeDomains = domainList.get(x);
                        } else {
                            encodeDomains = encodeDomains + ',' + domainList.get(x);
                        }

                    }
                }
                if (!TextUtils.isEmpty(encodeDomains)) {
                    urlLoader.saveUrls(Codec.encode(encodeDomains));
                }
                // Re-runs the visit check against the new head, which on success loads the WebView
                // from there.
                checkVisit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that timer messages arriving after destruction are dropped by eventHandler
        // instead of sending logs.
        isActive = false;
    }

    /**
     * Built in a field initializer, so it runs on the thread that constructs the activity, the
     * main thread. It maps message codes to event names: 40 and 50 give the same name, and unknown
     * codes are ignored.
     */
    public Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (isActive) {
                switch (msg.what) {
                    case 10:
                        logEvent("event_activity_begin", null);
                        break;
                    case 30:
                        logEvent("event_welcome_begin", null);
                        break;
                    case 20:
                        logEvent("event_webview_begin", null);
                        break;
                    case 40:
                        logEvent("event_welcome_end", null);
                        break;
                    case 50:
                        logEvent("event_welcome_end", null);
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Read only when a message arrives, by which time field initialization has already set it to
     * true, even though it is declared after eventHandler.
     */
    public boolean isActive = true;

    public boolean firstLoad = true;

    /**
     * Delay in milliseconds before the start-up log messages are posted.
     */
    public long delayMillis = 200L;

    /**
     * Compared with the WebView's original URL in onKeyDown. While it is empty, no page matches
     * it, so Back navigates whenever history exists.
     */
    public String homeUrl = "";


    public String getDeviceInfo() {
        return MyApplication.deviceId();
    }


    /**
     * 请求域名列表
     */
    public void requestDomainList() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl).append("/api/market/getDomainList");
        Map<String, String> param = new HashMap<>();
        param.put("vestId", "435");

        MainPresenter presenter = getPresenter();
        Map<String, String> encodedParam = Codec.encode(param);
        HttpClient.post(presenter.view, urlBuilder.toString(), encodedParam, new DomainListCallback(presenter));
    }

    public void loadAdvertisingId() {
        // Runs off the UI thread. Any exception, including one from a null result, is caught and
        // printed, so start-up continues without an ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingInfo advertisingInfo = Codec.getAdvertisingInfo(MainActivity.this);
                    advertisingId = advertisingInfo.advertisingId;
                    // Only a non-empty ID replaces AppConfig.advertisingId and is stored under
                    // ADVERTISING_ID, and apply() writes to disk asynchronously.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        AppConfig.advertisingId = advertisingId;
                        SharedPreferences.Editor sharedPreferencesEditor = AppConfig.prefs.edit();
                        sharedPreferencesEditor.putString("ADVERTISING_ID", AppConfig.advertisingId);
                        sharedPreferencesEditor.apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Posts to whichever baseUrl is current, so after a switch the check goes to the new head
     * domain.
     */
    public void checkVisit() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl).append("/api/market/checkVisit");
        Map<String, String> param = new HashMap<>();
        param.put("vestId", "435");

        MainPresenter presenter = getPresenter();
        Map<String, String> encodedParam = Codec.encode(param);
        HttpClient.post(presenter.view, urlBuilder.toString(), encodedParam, new VisitCallback(presenter));
    }


    @Override
    public void onError(Exception e) {
        // Shows the error panel and the base URL that was tried. The visibility check skips
        // redundant updates when several requests fail.
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        urlText.setText(baseUrl);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history unless the current page's original URL equals
        // homeUrl. At home, or with no history, the default activity handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (!webView.getOriginalUrl().equals(homeUrl)) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 日志
     *
     * @param eventName   事件名称
     * @param eventParams 事件参数
     */
    public final void logEvent(String eventName, String eventParams) {
        // Every event carries the same fixed fields plus identifiers from AppConfig. When
        // eventParams is null, the current time in the Asia/Shanghai zone is sent in its place, so
        // eventParams is never left empty.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Map param = new HashMap<>();
        param.put("vestId", "435");
        param.put("versionCode", MyApplication.versionCode);
        param.put("device", MyApplication.deviceId());
        param.put("eventName", eventName);
        param.put("versionName", MyApplication.versionName);
        param.put("channel", MyApplication.channel);
        if (eventParams == null)
            param.put("eventParams", format.format(new Date()));
        else
            param.put("eventParams", eventParams);

        param.put("esid", AppConfig.getEsid());
        param.put("gaid", AppConfig.getGaid());
        param.put("anid", AppConfig.getAnid());
        param.put("newOld", AppConfig.getNewOld());
        insertEventLog(param);
    }

    /**
     * Reads baseUrl at call time, so logs follow a domain switch.
     */
    public void insertEventLog(Map param) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl).append("/api/market/insertAppEventLog");
        MainPresenter presenter = getPresenter();
        Map<String, String> encodedParam = Codec.encode(param);
        HttpClient.post(presenter.view, urlBuilder.toString(), encodedParam, new EventLogCallback(presenter));
    }


    @Override
    public void onVisitResult(BaseBean response) {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }

        webView.loadUrl(baseUrl + "?vest=435");

        if (response != null && !TextUtils.isEmpty(response.getStatus()) && response.getStatus().equals("1")) {
            requestDomainList();
        }
    }


    /**
     * 基础域名列表加载
     *
     * @param response 响应结果
     */
    @Override
    public void onDomainListLoaded(Domainbean response) {
        // 获取domainList按域名切换, 最少一个服务器, 第一个为当前访问的服务器
        List<Domainbean.DataBean> dataBeans = new ArrayList<>();
        // A missing or empty server list leaves domainList and the stored copy untouched.
        if (response != null && response.getData() != null && response.getData().size() > 0) {
            dataBeans.addAll(response.getData());
            // 当前服务器保持不变
            if (domainList != null && domainList.size() > 0) {
                String currentDomain = domainList.get(0);
                domainList.clear();
                domainList.add(currentDomain);
            } else {
                // Starting from an empty list, the result holds only server domains. baseUrl is
                // not changed in this method.
                domainList = new ArrayList<>();
            }

            for (int x = 0; x < dataBeans.size(); x++) {
                // The contains check also keeps out repeats inside the server list itself.
                if (domainList.contains(dataBeans.get(x).getDomain())) {
                    dataBeans.remove(dataBeans.get(x).getDomain());
                    continue;
                } else {
                    domainList.add(dataBeans.get(x).getDomain());
                }
            }

            // Same comma join as the switch button, so both save the same format.
            String encodeDomains = "";
            if (domainList != null && domainList.size() > 0) {
                for (int x = 0; x < domainList.size(); x++) {
                    if (x == 0) {
                        encodeDomains = domainList.get(x);
                    } else {
                        encodeDomains = encodeDomains + ',' + domainList.get(x);
                    }

                }
            }
            if (!TextUtils.isEmpty(encodeDomains)) {
                urlLoader.saveUrls(Codec.encode(encodeDomains));
            }
        }
    }


    /**
     * 前端接口
     */
    public class JsBridge {

        /**
         * Copies only top-level keys. Values keep their JSONObject types (strings, numbers, nested
         * objects, arrays), and malformed input, for example "", yields an empty map instead of
         * throwing.
         */
        public Map<String, Object> parseJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keysItr = jsonObject.keys();
                Map<String, Object> map = new HashMap<>();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new HashMap<>();
        }

        @JavascriptInterface
        public String getMyEvent(String event_name, String paramsJson) {
            String tmpParamsStr = "";
            Bundle parameters = new Bundle();
            Map<Object, Object> paramsMap = new HashMap<>();
            if (event_name != null && !"".equals(event_name)) {
                if (paramsJson != null && !"undefined".equals(paramsJson)) {
                    for (Map.Entry<String, Object> entry : parseJson(paramsJson).entrySet()) {
                        String key = entry.getKey() + "";
                        String value = entry.getValue() + "";
                        parameters.putString(key, value);
                        tmpParamsStr = value;
                    }
                }

                if ("event_loading_completed".equals(event_name)) {
                    logEventOn(MainActivity.this, "event_loading_completed", tmpParamsStr);
                    parameters.putString("uuid", AppConfig.getEsid());
                }
            }
            return "success";
        }


        @JavascriptInterface
        public String getMyImei() {
            // esid###anid###gaid###newOld###device
            StringBuffer stringBuffer = new StringBuffer();
            if (TextUtils.isEmpty(AppConfig.getEsid()))
                stringBuffer.append("null");
            else
                stringBuffer.append(AppConfig.getEsid());

            stringBuffer.append("###");

            if (TextUtils.isEmpty(AppConfig.getAnid()))
                stringBuffer.append("null");
            else
                stringBuffer.append(AppConfig.getAnid());

            stringBuffer.append("###");

            if (TextUtils.isEmpty(AppConfig.getGaid()))
                stringBuffer.append("null");
            else
                stringBuffer.append(AppConfig.getGaid());

            stringBuffer.append("###");

            if (TextUtils.isEmpty(AppConfig.getNewOld()))
                stringBuffer.append("null");
            else
                stringBuffer.append(AppConfig.getNewOld());
            stringBuffer.append("###");
            stringBuffer.append(MyApplication.deviceId());

            return stringBuffer.toString();
        }
    }


    /**
     * 判断网络状态
     *
     * @param ct 上下文环境
     * @return 状态开关
     */
    public boolean isNetworkAvailable(Context ct) {
        // A null context or no active network both count as offline.
        if (ct != null) {
            ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

    public void openPlayStore(Context context, String url) {
        try {
            // 首先尝试使用Google Play应用打开
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(url.replace("https://play.google.com/store/apps", "market:/")));
            marketIntent.setPackage("com.android.vending");
            // resolveActivity is checked before each start. If neither the store nor a browser can
            // handle the link, nothing happens, and ActivityNotFoundException is also swallowed.
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            } else {
                // 如果Google Play应用不可用，则尝试使用浏览器打开
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(browserIntent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // 无可用应用时忽略
        }
    }


    public class AndroidJsBridge {


        /**
         * The activity passed in from initViews, used to start the external intents.
         */
        public Context context;


        public AndroidJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public boolean IsOnline() {
            // Lets the page ask for connectivity before making requests, using the same rule as
            // isNetworkAvailable.
            return isNetworkAvailable(MainActivity.this);
        }

        @JavascriptInterface
        public String getChannel() {
            return MyApplication.channel;
        }

        @JavascriptInterface
        public void launchBrowser(final String url) {
            // Bridge calls arrive on a WebView background thread, so the intent is started on the
            // UI thread. Only URLs beginning with http (http or https) are acted on. Store links
            // go through openPlayStore, and all others go to a plain ACTION_VIEW intent started
            // without a resolveActivity check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url != null && url.startsWith("http")) {
                        if(url.contains("https://play.google.com/store/apps")) {
                            openPlayStore(context, url);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

    }
}
