/*
 * Receives the install referrer broadcast and posts the referrer, together with device and ad
 * identifiers, to the backend's install-referrer endpoint. uploadReferrer turns the fields into
 * JSON, Base64-encodes it and signs the same JSON text with an uppercase MD5 hex digest, then
 * sends both as form fields. The request is asynchronous and its outcome is ignored, and onReceive
 * swallows any exception.
 */
package com.quarelix.advancemark.cashadvance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import modules.app.main.core.config.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.quarelix.advancemark.cashadvance.application.MyApplication;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public InstallReferrerReceiver() {
    }

    public static String uploadReferrer(String referrer) throws Exception {
        // The address depends on MainActivity.baseUrl, so that static field must be set before a
        // broadcast arrives.
        String url = MainActivity.baseUrl + "/api/market/installReferrer";

        Map<String, String> maps = new HashMap<>();
        String imei = MyApplication.deviceId();
        maps.put("imei", imei);
        maps.put("referrer", referrer);
        // The same referrer value is sent under two keys.
        maps.put("referrerParam", referrer);
        maps.put("vestId", "435");
        maps.put("vestName", "Cash Advance");
        //新渠道号setstring
        maps.put("esid", AppConfig.getEsid());
        maps.put("anid", AppConfig.getAnid());
        maps.put("gaid", AppConfig.getGaid());

        byte[] json_bytes = (new JSONObject(maps)).toString().getBytes("UTF-8");
        // Base64.DEFAULT wraps long output with line breaks, so the sent string can contain
        // newlines.
        String base64_android = Base64.encodeToString(json_bytes, Base64.DEFAULT);
        //签名算法
        String json = (new JSONObject(maps)).toString();
        StringBuffer md5_sb = new StringBuffer();
        byte[] rb;
        MessageDigest mdInst = MessageDigest.getInstance("MD5");
        mdInst.reset();
        mdInst.update(json.getBytes("UTF-8"));
        rb = mdInst.digest();
        for (int j = 0; j < rb.length; j++) {
            // Pads single-digit bytes to two hex characters; for example byte 0x0A gives "a" and
            // is written "0a", while byte -1 masks to 255 and gives "ff", so the digest is always
            // 32 characters.
            if (Integer.toHexString(0xFF & rb[j]).length() == 1) {
                md5_sb.append("0").append(Integer.toHexString(0xFF & rb[j]));
            } else {
                md5_sb.append(Integer.toHexString(0xFF & rb[j]));
            }
        }
        String md5_android = md5_sb.toString();
        md5_android = md5_android.toUpperCase();

        OkHttpClient client = new OkHttpClient.Builder().build();
        FormBody formBody = new FormBody.Builder()
                .add("base64_android", base64_android)
                .add("md5_android", md5_android)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns at once; the response is only closed to release the connection, and
        // failures are dropped.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
        // The empty string is returned before the request finishes, so it carries no result.
        return "";
    }

    //Google Api回调
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A broadcast without extras uploads nothing.
                String referrer = extras.getString("referrer");
                uploadReferrer(referrer);
            }
        } catch (Exception e) {
        }
    }
}
