/*
 * Download reply filled by parsing. All three fields stay strings, so a must be compared as text.
 */
package com.milevex.gamebox.domain;

/**
 * 游戏下载地址：a为"-1"表示拒绝（b是原因），否则c是apk的地址
 */
public class NewDownloadBean {
    private String a;
    private String b;
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
