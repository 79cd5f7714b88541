/*
 * Streams a game apk over HttpURLConnection on a new thread into <gamename>.apk in the public
 * Downloads folder. Progress is posted to the main thread through post, which calls both the
 * caller's listener and the app-wide MyApplication.mDownloadNotifyListener, skipping the latter
 * when it is the same object. MyApplication.downloadGameId and download_status record which game
 * is downloading and are reset when the download ends or fails.
 */
package com.milevex.gamebox.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载游戏的apk到Downloads/游戏名.apk，在主线程报告进度
 */
public class DownloadUtils {
    /**
     * DOWNLOADING is stored in MyApplication.download_status while a download runs; -1 is written
     * when it ends.
     */
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_PAUSE = 2;

    private static DownloadUtils instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazy singleton shared by all callers.
     */
    public static synchronized DownloadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    public void startDownload(final String url, final String gamename, final String gid, final DownloadNotifyProgressListener listener) {
        // Set on the caller's thread before the worker starts, so the status is visible as soon as
        // this returns.
        MyApplication.downloadGameId = gid;
        MyApplication.download_status = DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(APPUtil.getAndroidDownloadPath());
                // Makes sure the Downloads folder exists before the file is opened.
                dir.mkdirs();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // -1 when the server sends no length, which keeps reported progress at 0.
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    // An existing file with this name is overwritten.
                    OutputStream out = new FileOutputStream(new File(dir, gamename + ".apk"));
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Computed in long so done * 100 does not overflow on large files. For
                            // example, 3,500,000 of 7,000,000 bytes gives 50.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts only when the whole percent changes, so there are at most 101
                            // progress posts instead of one per 8 KB read.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                post(listener, percent);
                            }
                        }
                    } finally {
                        // Both streams are closed even when reading or writing fails.
                        in.close();
                        out.close();
                    }
                    // -1 signals completion; it is reached only when no IOException was thrown.
                    post(listener, -1);
                } catch (IOException e) {
                    // On failure no listener is called; only the shared state is reset.
                    LogUtils.e("下载失败: " + e);
                    MyApplication.downloadGameId = "";
                    MyApplication.download_status = -1;
                }
            }
        }).start();
    }

    /**
     * percent -1: the download succeeded
     */
    private void post(final DownloadNotifyProgressListener listener, final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread at delivery time, so a listener registered mid-download
                // still gets later updates.
                DownloadNotifyProgressListener notify = MyApplication.mDownloadNotifyListener;
                if (percent < 0) {
                    // State is reset before listeners run, so they already see no download in
                    // progress.
                    MyApplication.downloadGameId = "";
                    MyApplication.download_status = -1;
                    listener.success();
                    // Skips the global listener when it is the caller's own, so no listener is
                    // told twice.
                    if (notify != null && notify != listener) {
                        notify.success();
                    }
                } else {
                    listener.progress(percent);
                    if (notify != null && notify != listener) {
                        notify.progress(percent);
                    }
                }
            }
        });
    }

    /**
     * Both methods run on the main thread: progress with each new percent value, and success once
     * after the file has been written.
     */
    public interface DownloadNotifyProgressListener {
        void progress(int percent);

        void success();
    }
}
