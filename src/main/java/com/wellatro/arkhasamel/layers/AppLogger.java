package com.wellatro.arkhasamel.layers;

import android.util.Log;

/**
 * One place for the app's debug logs.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
