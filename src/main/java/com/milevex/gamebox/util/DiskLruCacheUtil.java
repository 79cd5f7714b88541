/*
 * Lazily created, synchronized singleton; getInstance returns the same object on every call.
 */
package com.milevex.gamebox.util;

import android.content.Context;

/**
 * 磁盘缓存
 */
public class DiskLruCacheUtil {
    private static DiskLruCacheUtil instance;

    public static synchronized DiskLruCacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DiskLruCacheUtil();
        }
        return instance;
    }
}
