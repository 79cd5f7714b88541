/*
 * Static helpers around the package manager and the public Downloads folder. They read the channel
 * id and version code, check for a downloaded or installed game, install an apk, launch another
 * app and tint the status bar. Installed apps are matched by findInstalledPackage, which accepts
 * either a package name or a visible app label, so checkAppIsInstall and openOtherApp agree on
 * what counts as installed. Downloaded apks are looked up as <name>.apk in the Downloads folder.
 */
package com.milevex.gamebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.view.WindowManager;

import com.milevex.gamebox.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;

public class APPUtil {

    /**
     * 渠道号：清单里application的meta-data AGENT_ID
     */
    public static String getAgentId(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing AGENT_ID into the text "null", not null. An integer
            // value becomes its decimal text.
            return info.metaData == null ? null : String.valueOf(info.metaData.get("AGENT_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 if the app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 交给系统安装器安装apk
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 下载目录里有没有name.apk
     */
    public static boolean isApkExist(String name) {
        // Looks in the public Downloads folder, where DownloadUtils saves game apks under the game
        // name.
        return isApkDownload(name, getAndroidDownloadPath());
    }

    /**
     * name是已安装应用的包名或名称
     */
    public static boolean checkAppIsInstall(Context context, String name) {
        // Matches either a package name or a displayed app label.
        return findInstalledPackage(context, name) != null;
    }

    public static boolean isApkDownload(String name, String dir) {
        // isFile, so a directory named name.apk does not count.
        return new File(dir, name + ".apk").isFile();
    }

    public static String getAndroidDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * 系统能否读出这个apk
     */
    public static boolean isApkUsable(Context context, String path) {
        // The file check runs first. getPackageArchiveInfo returns null when the archive cannot be
        // parsed, such as a partly written download.
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * 启动已安装的应用，name是包名或名称
     */
    public static void openOtherApp(Context context, String name) {
        String packageName = findInstalledPackage(context, name);
        // A package with no launcher activity gives a null intent and is treated like a missing
        // one.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Callers get an unchecked exception when the app is absent or has no launcher entry.
            throw new IllegalStateException("not installed: " + name);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 沉浸状态栏
     */
    public static void settoolbar(Window window, Activity activity) {
        // The translucent status bar flag exists from Android 4.4 (KitKat); older versions are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorPrimary);
        }
    }

    /**
     * Returns the first package whose name or label equals name exactly, or null for null, empty
     * or unmatched input. Labels are compared case-sensitively, and two apps sharing a label
     * resolve to whichever the system lists first.
     */
    private static String findInstalledPackage(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // The package name is tested first, so the label is loaded only when it differs.
            if (name.equals(info.packageName)
                    || (info.applicationInfo != null && name.equals(String.valueOf(info.applicationInfo.loadLabel(pm))))) {
                return info.packageName;
            }
        }
        return null;
    }
}
