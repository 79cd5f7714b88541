/*
 * One home-page slide: its picture address and a game id, kept as a string.
 */
package com.milevex.gamebox.domain;

/**
 * 首页轮播图；gid为null或"0"表示未绑定游戏
 */
public class SlideResult {
    private String slide_pic;
    private String gid;

    public String getSlide_pic() {
        return slide_pic;
    }

    public String getGid() {
        return gid;
    }
}
