/*
 * Wraps a list of recommended games. Both the wrapper and its entries are Serializable, so the
 * whole list can travel as an Intent extra. Unlike the beans that are only parsed, Bean also has a
 * constructor, so entries can be built in code.
 */
package com.milevex.gamebox.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐游戏，由启动页通过Intent传给首页
 */
public class RecommendedGameBean implements Serializable {
    private List<Bean> data;

    public List<Bean> getData() {
        return data;
    }

    /**
     * Its fields are Strings, which keeps it serializable as the Intent extra needs.
     */
    public static class Bean implements Serializable {
        private String gameId;
        private String gamename;
        private String pic;

        public Bean(String gameId, String gamename, String pic) {
            this.gameId = gameId;
            this.gamename = gamename;
            this.pic = pic;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic() {
            return pic;
        }
    }
}
