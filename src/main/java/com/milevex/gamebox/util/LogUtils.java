/*
 * Logs each message at error level under one fixed tag, null included.
 */
package com.milevex.gamebox.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "gamebox";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
