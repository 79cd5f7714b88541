/*
 * Shortcuts for opening an activity by its class from a context, and for showing a short toast.
 */
package com.milevex.gamebox.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Util {
    /**
     * 跳转到cls页面
     */
    public static void skip(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
