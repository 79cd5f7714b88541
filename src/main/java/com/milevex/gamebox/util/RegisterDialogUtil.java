/*
 * Keeps one progress dialog in a static field. Showing a new dialog first dismisses the one before
 * it, and dismissing clears the field, so isShowing then reports false.
 */
package com.milevex.gamebox.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度框，同时只有一个
 */
public class RegisterDialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg) {
        // Without this, the earlier dialog would stay on screen with nothing left to close it.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
