/*
 * Stand-in for the Facebook SDK's app-events logger, an ad service that is not rebuilt here: it only
 * writes each event's name to the Android log so that the app's calls run.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * The parameters are ignored here; the real logger records them.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", eventName);
    }
}
