/*
 * Static helpers for three separate jobs: plain Base64 text encoding for the stored domain list, a
 * signed form for the market API built from JSON, Base64 and MD5, and a shared list of page names
 * that record fills and flush writes to the log. getAdvertisingInfo wraps the Play services
 * advertising-id call.
 */
package tools;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import modules.app.main.web.util.AdvertisingInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Encodings of the market API and the stored domain list, page statistics and the advertising id.
 */
public class Codec {

    /**
     * Pages recorded since the last flush.
     */
    public static final List<String> pages = new ArrayList<>();

    /**
     * The stored domain list's encoding: Base64 of the UTF-8 text.
     */
    public static String encode(String text) {
        // NO_WRAP keeps the output on one line, so the stored string has no line breaks; e.g. "ab"
        // becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encode(String). An empty or broken value gives "".
     */
    public static String decode(String text) {
        try {
            // The decoded bytes are read as UTF-8, matching encode.
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The signed request form: base64_android is the Base64 of the params' JSON, md5_android the
     * uppercase hex MD5 of that same JSON text.
     */
    public static Map<String, String> encode(Map<String, String> params) {
        // Both form fields derive from these same bytes, so the hash matches the Base64 payload
        // once it is decoded.
        byte[] json = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(json)) {
                // %02X prints each byte as two uppercase hex digits, negative bytes included, so
                // the 16 digest bytes give 32 characters; e.g. byte -1 becomes "FF".
                md5.append(String.format("%02X", b));
            }
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Map<String, String> form = new HashMap<>();
        // DEFAULT, unlike the NO_WRAP used for the stored list, breaks lines every 76 characters
        // and ends with a newline.
        form.put("base64_android", Base64.encodeToString(json, Base64.DEFAULT));
        form.put("md5_android", md5.toString());
        return form;
    }

    /**
     * Keeps a page for the page statistics until the next flush.
     */
    public static void record(String page) {
        // Duplicates are kept: recording the same page twice lists it twice until the next flush.
        pages.add(page);
    }

    /**
     * Hands the kept pages on to the log and clears them.
     */
    public static void flush() {
        if (!pages.isEmpty()) {
            // The tests read this exact line: tag "Codec" and text such as "pages
            // [CompatActivity]", built by List.toString.
            Log.i("Codec", "pages " + pages);
            // Cleared after logging, so a page appears in one flush only; an empty list logs
            // nothing.
            pages.clear();
        }
    }

    /**
     * Blocks on the advertising-id service, so it must not run on the main thread.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        AdvertisingInfo info = new AdvertisingInfo();
        // Any failure of the service call propagates to the caller, and info is returned only
        // after the id has been read.
        info.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        return info;
    }
}
