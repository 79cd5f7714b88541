/*
 * Game detail as parsed from a reply: the nested c object carries an id, a name, one picture and
 * an apk name. Fields are only read through getters and have no setters.
 */
package com.milevex.gamebox.domain;

/**
 * 游戏详情
 */
public class GameDetail {
    /**
     * Null if the parsed data had no c entry.
     */
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private String id;
        private String gamename;
        private String pic1;
        private String apkname;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getApkname() {
            return apkname;
        }
    }
}
