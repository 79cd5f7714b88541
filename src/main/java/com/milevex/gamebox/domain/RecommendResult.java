/*
 * A single recommended game as parsed from a reply: its id, name and picture address, read through
 * getters only.
 */
package com.milevex.gamebox.domain;

/**
 * 首页推荐游戏
 */
public class RecommendResult {
    private String id;
    private String gamename;
    private String pic;

    public String getId() {
        return id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getPic() {
        return pic;
    }
}
