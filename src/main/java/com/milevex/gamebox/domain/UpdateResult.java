/*
 * Version-check reply: status a and text b, with the newest version string and its download
 * address nested in c. Codes are strings, so they are compared as text.
 */
package com.milevex.gamebox.domain;

/**
 * 版本更新：a为"1"时c是最新版本
 */
public class UpdateResult {
    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private String version;
        private String download_url;

        public String getVersion() {
            return version;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
