/*
 * Hands an app update download to the system DownloadManager. It runs the download in the
 * background, shows a notification that stays after completion and saves the file in the public
 * Downloads folder. The returned id identifies the queued download for later queries.
 */
package com.milevex.gamebox.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统的DownloadManager下载新版本的安装包
 */
public class DownloadManagerUtil {
    private static DownloadManagerUtil instance;

    public static synchronized DownloadManagerUtil getInstance() {
        if (instance == null) {
            instance = new DownloadManagerUtil();
        }
        return instance;
    }

    /**
     * 下载到Downloads/游戏盒子.apk
     */
    public long downloadAPK(String url, Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("游戏盒子");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "游戏盒子.apk");
        // Returns the id as soon as the request is queued, before the download has finished.
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
