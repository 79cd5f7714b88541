package com.milevex.gamebox.domain;

/**
 * 游戏下载地址：a 为 "-1" 表示拒绝（b 是原因），否则 c 是 apk 的地址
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
