/*
 * Answers questions about the APK files in the public download folder. Existence checks go to
 * APPUtil, a delete that fails is logged instead of thrown, and the listing returns bare game
 * names.
 */
package com.milevex.gamebox.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共下载目录里的apk
 */
public class StorageApkUtil {
    /**
     * 下载目录里有没有name.apk
     */
    public static boolean isApkExist(String name) {
        return APPUtil.isApkExist(name);
    }

    public static void deleteFile(File file, Context context) {
        // A file that is already gone is not an error; only a failed delete of an existing file is
        // logged.
        if (file.exists() && !file.delete()) {
            LogUtils.e("删除失败: " + file);
        }
    }

    /**
     * 下载目录里所有apk的名字（不带.apk）
     */
    public static List<String> getFileName() {
        List<String> names = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and then the result is an
        // empty list.
        File[] files = new File(APPUtil.getAndroidDownloadPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    // Cuts the last four characters, so "game.apk" becomes "game"; the check above
                    // is case-sensitive, so ".APK" files are skipped.
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        return names;
    }
}
