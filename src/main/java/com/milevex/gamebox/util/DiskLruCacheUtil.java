package com.milevex.gamebox.util;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存，放在应用的缓存目录
 */
public class DiskLruCacheUtil {
    private static DiskLruCacheUtil instance;
    private final File cacheDir;

    private DiskLruCacheUtil(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static synchronized DiskLruCacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DiskLruCacheUtil(context.getApplicationContext());
        }
        return instance;
    }
}
