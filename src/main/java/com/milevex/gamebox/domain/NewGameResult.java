/*
 * One page of a paged game list as parsed from a reply: the current page number, the total page
 * count and the games on this page. Comparing now_page with total_page tells whether more pages
 * remain.
 */
package com.milevex.gamebox.domain;

import java.util.List;

/**
 * 一页游戏列表（热门、新游）
 */
public class NewGameResult {
    private int now_page;
    private int total_page;
    /**
     * The entries that NewGameAdapter shows. Null if the reply had no lists entry.
     */
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {
        private String id;
        private String gamename;
        private String pic;
        private String lastid;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic() {
            return pic;
        }

        public String getLastid() {
            return lastid;
        }
    }
}
