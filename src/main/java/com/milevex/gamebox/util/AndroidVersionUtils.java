/*
 * Single check of the running Android API level against Lollipop (API 21).
 */
package com.milevex.gamebox.util;

import android.os.Build;

public class AndroidVersionUtils {
    /**
     * 是否为5.0及以上
     */
    public static boolean overLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
