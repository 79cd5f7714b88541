/*
 * Bound service that hands out a new DownloadBinder on each bind. The binder declares no members.
 */
package com.milevex.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 下载服务
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
    }
}
