package com.milevex.gamebox.domain;

import java.io.Serializable;

/**
 * 轮播数据，由启动页通过Intent传给首页
 */
public class BannerBean implements Serializable {
}
