/*
 * Stand-in for the JShare SDK (a share service, not rebuilt here): logs what it was asked to
 * share, then answers the listener that the share is complete.
 */
package cn.jiguang.share.android.api;

import android.util.Log;

import java.util.HashMap;

public class JShareInterface {
    public static final int ACTION_SHARE = 9;

    public static void share(String platName, ShareParams params, PlatActionListener listener) {
        Log.i("JShare", "share to " + platName + ": " + params);
        if (listener != null) {
            listener.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
