/*
 * Sets up process-wide state when the app starts: it keeps a per-install ID in shared preferences,
 * fills the static package, version and channel fields, and picks the list of server domains that
 * MainActivity reads. On the first launch it joins the built-in domains with commas, passes them
 * through Codec.encode, stores them via UrlStore and sets the IsFirest1 flag. On later launches it
 * decodes the stored list and makes its first entry MainActivity.baseUrl. The activation event is
 * posted to baseUrl last, so the domain step has to finish before that request is built.
 */
package com.quarelix.advancemark.cashadvance.application;

import tools.Codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import core.base.lib.common.app.BaseApplication;
import modules.mvp.base.core.http.HttpClient;
import core.module.shared.support.callback.JsonCallback;
import modules.app.main.core.config.AppConfig;
import core.module.shared.support.util.UrlStore;

import com.quarelix.advancemark.cashadvance.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class MyApplication extends BaseApplication {

    /**
     * Filled by loadVersionInfo and read when the activation event params are built.
     */
    public static String packageName;       // 包名
    public static String versionName;       // 版本名称
    public static String versionCode;       // 版本号
    /**
     * Set in onCreate from the application's meta-data; stays null when the entry or the meta-data
     * bundle is absent.
     */
    public static String channel = null;

    public UrlStore urlStore;

    /**
     * 根据设备信息拼接字符串生成设备的唯一识别码
     * 用于区分不同设备
     */
    public static String deviceId() {
        // Builds a 15-character string: the fixed two-digit prefix, then the last digit of the
        // length of each of 13 Build fields, so a BRAND of 12 characters adds the digit 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        String serial = "serial";
        try {
            // SERIAL is read by reflection. If that throws, the text "serial" remains, and the
            // second UUID half comes from its hash. Both halves are String hashCodes, so the same
            // inputs always give the same ID.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    /**
     * 获取版本信息
     */
    public void loadVersionInfo() {
        packageName = getPackageName();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
            try {
                // getLongVersionCode exists only from API 28; older releases have just the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = Long.toString(pInfo.getLongVersionCode());
                } else {
                    versionCode = Integer.toString(pInfo.versionCode);
                }
            } catch (Exception e) {

            } catch (NoSuchMethodError e) {
                // Falls back to the int field when the long getter can't be linked at runtime.
                versionCode = Integer.toString(pInfo.versionCode);
            }
        } catch (Exception e) {
            // When the package lookup fails, both version fields become empty strings rather than
            // null before they are sent as params.
            versionCode = "";
            versionName = "";
        }
    }

    /**
     * 获取UMENG_VALUE的值
     */
    private String getApplicationMetaData() {
        /*获取application中指定的meta-data。调用方法时key就是UMENG_VALUE，
         * 返回结果就是配置的渠道号*/
        if (!TextUtils.isEmpty("UMENG_VALUE")) {
            try {
                PackageManager packageManager = getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        // Bundle.getString gives null when the key is missing or holds a
                        // non-string value.
                        return applicationInfo.metaData.getString("UMENG_VALUE");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // AppConfig.context and prefs must be set first, because the install-ID check below reads
        // them.
        AppConfig.context = this;
        AppConfig.prefs = AppConfig.context.getSharedPreferences("cashAdvance_deviceinfo",
                Context.MODE_PRIVATE);
        String ES_INSTALL_ID = AppConfig.prefs.getString("ES_INSTALL_ID", "");
        if (TextUtils.isEmpty(ES_INSTALL_ID)) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            // A 32-character ID without dashes is created only when none is stored. apply writes
            // it to disk asynchronously.
            AppConfig.installId = UUID.randomUUID().toString().replace("-", "");
            editor.putString("ES_INSTALL_ID", AppConfig.installId);
            editor.apply();
        }
        // UrlStore is created before the domain block, which reassigns its prefs field to switch
        // between preference files.
        urlStore = new UrlStore(this);

        loadVersionInfo();

        //实现动态获取渠道
        channel = getApplicationMetaData();

        urlStore.prefs = urlStore.context.getSharedPreferences("IsFirest1", Context.MODE_PRIVATE);
        boolean isFirest = urlStore.prefs.getBoolean("IsFirest1", false);
        if (!isFirest) {
            // Reuses an existing static list but clears it, so entries are not duplicated.
            if (MainActivity.domainList != null) {
                MainActivity.domainList.clear();
            } else {
                MainActivity.domainList = new ArrayList<String>();
            }
            //动态配置域名前缀
            MainActivity.domainList.add(MainActivity.baseUrl);
            MainActivity.domainList.add("https://www.lending-service.example");

            // Joins the entries with commas, so domains A and B give "A,B". Later launches split
            // on the same comma.
            String domains = "";
            if (MainActivity.domainList != null && MainActivity.domainList.size() > 0) {
                for (int i = 0; i < MainActivity.domainList.size(); i++) {
                    if (i == 0) {
                        domains = MainActivity.domainList.get(i);
                    } else {
                        domains += "," + MainActivity.domainList.get(i);
                    }
                }
            }
            if (!TextUtils.isEmpty(domains)) {
                String urlStr = Codec.encode(domains);
                urlStore.saveUrls(urlStr);
            }
            // 标记已完成首次域名配置
            urlStore.prefs = urlStore.context.getSharedPreferences("IsFirest1", Context.MODE_PRIVATE);
            // The flag is set even when saving was skipped, so this branch runs once per install
            // unless the preferences are cleared.
            urlStore.prefs.edit().putBoolean("IsFirest1", true).apply();
        } else {
            // Reads the encoded domain string from the Url preference file.
            urlStore.prefs = urlStore.context.getSharedPreferences("Url", Context.MODE_PRIVATE);
            String encodeUrls = urlStore.prefs.getString("Url", "");
            String decodeUrls = Codec.decode(encodeUrls);
            // When the value decodes to empty, domainList is not rebuilt here.
            if (!TextUtils.isEmpty(decodeUrls)) {
                String[] arr = decodeUrls.split(",");
                if (arr != null && arr.length > 0) {
                    if (MainActivity.domainList != null) {
                        MainActivity.domainList.clear();
                    } else {
                        MainActivity.domainList = new ArrayList<String>();
                    }
                    for (int i = 0; i < arr.length; i++) {
                        MainActivity.domainList.add(arr[i]);
                    }
                }
            }
            if (MainActivity.domainList != null && MainActivity.domainList.size() > 0) {
                // The first stored domain becomes the base for later requests, including the
                // activation event below.
                MainActivity.baseUrl = MainActivity.domainList.get(0);
            }
        }

        // The eventParams timestamp uses UTC+8 whatever the device's own zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); //东八时区
        Map<String, String> params = new HashMap<>();
        params.put("vestId", "435");
        params.put("versionCode", versionCode);
        params.put("device", deviceId());
        params.put("eventName", "event_activite_begin");
        params.put("versionName", versionName);
        params.put("channel", channel);
        params.put("eventParams", dateFormat.format(new Date()));
        params.put("esid", AppConfig.getEsid());
        params.put("gaid", AppConfig.getGaid());
        params.put("anid", AppConfig.getAnid());
        params.put("newOld", AppConfig.getNewOld());
        // The whole param map is passed through Codec.encode before the POST, and a JsonCallback
        // bound to this application receives the response.
        HttpClient.post("myapplication",
                MainActivity.baseUrl + "/api/market/insertAppEventLog",
                Codec.encode(params),
                new JsonCallback(this));
    }

}
