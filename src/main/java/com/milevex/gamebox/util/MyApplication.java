/*
 * Keeps app-wide state in static fields that any screen can read and change. It also starts Fresco
 * once, when the process creates its Application, which comes before any activity or view.
 */
package com.milevex.gamebox.util;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用全局状态
 */
public class MyApplication extends Application {
    /**
     * Starts out null until something assigns it.
     */
    public static String imei;//设备号；未授权读取设备信息时为"0000"
    public static String phoneType = "android";//机型：安卓
    public static String id = "";//登录用户的id
    public static boolean isLogined = false;
    public static String downloadGameId = "";//正在下载的游戏id，没有下载时为""
    /**
     * Holds -1 until a download sets a state.
     */
    public static int download_status = -1;
    public static DownloadUtils.DownloadNotifyProgressListener mDownloadNotifyListener;//正在下载的游戏的详情页监听进度

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
