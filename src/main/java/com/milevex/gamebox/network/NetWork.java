/*
 * Builds GET requests for the game-box server. Each public method names a path under
 * HttpUrl.URL_RELEASE and passes its arguments as name/value pairs to get, which encodes them into
 * a query string and hands the URL and callback to the shared OkHttpClientManager. Results arrive
 * later on the main thread through the callback, whose type argument decides what the reply JSON
 * is parsed into. getContentLength skips this path and goes straight to the manager.
 */
package com.milevex.gamebox.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 游戏盒子服务器的接口
 */
public class NetWork {
    private static NetWork instance;

    /**
     * Lazy singleton, synchronized so two threads cannot each create an instance; it holds no
     * other state.
     */
    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    /**
     * 版本更新
     */
    public void getUpdateUrl(String agentId, String phoneType, OkHttpClientManager.ResultCallback<?> callback) {
        get("app/update", callback, "agent_id", agentId, "phone_type", phoneType);
    }

    /**
     * 热门游戏，按页
     */
    public void requestHotGameUrl(String phoneType, String agentId, String imei, int page, OkHttpClientManager.ResultCallback<?> callback) {
        get("game/hot", callback, "phone_type", phoneType, "agent_id", agentId, "imei", imei, "page", String.valueOf(page));
    }

    /**
     * 新游，按页
     */
    public void requestNewGameUrl(String phoneType, String agentId, String imei, int page, OkHttpClientManager.ResultCallback<?> callback) {
        get("game/new", callback, "phone_type", phoneType, "agent_id", agentId, "imei", imei, "page", String.valueOf(page));
    }

    /**
     * 推荐游戏
     */
    public void requestRecommendUrl(String phoneType, String agentId, String imei, int page, OkHttpClientManager.ResultCallback<?> callback) {
        get("game/recommend", callback, "phone_type", phoneType, "agent_id", agentId, "imei", imei, "page", String.valueOf(page));
    }

    /**
     * 首页轮播图
     */
    public void requestSlideUrl(OkHttpClientManager.ResultCallback<?> callback) {
        get("slide", callback);
    }

    /**
     * 游戏的下载地址
     */
    public void requestDownLoadUriNew(String gid, String agentId, OkHttpClientManager.ResultCallback<?> callback) {
        get("game/download", callback, "gid", gid, "agent_id", agentId);
    }

    /**
     * 游戏详情
     */
    public void getGameDetailsUrl(String gid, String imei, String phoneType, OkHttpClientManager.ResultCallback<?> callback) {
        get("game/detail", callback, "gid", gid, "imei", imei, "phone_type", phoneType);
    }

    /**
     * 文件的大小
     */
    public void getContentLength(OkHttpClientManager.getContentLength listener, String url) {
        // Arguments are swapped into the manager's (url, listener) order.
        OkHttpClientManager.getInstance().getContentLength(url, listener);
    }

    /**
     * params: name, value, name, value...; a null value is sent empty
     */
    private void get(String path, OkHttpClientManager.ResultCallback<?> callback, String... params) {
        // The base URL is read on each call, so a changed URL_RELEASE applies to later requests.
        StringBuilder url = new StringBuilder(HttpUrl.URL_RELEASE).append(path);
        try {
            // Steps two at a time, so params must have an even length; an odd count throws
            // ArrayIndexOutOfBoundsException when the missing value is read.
            for (int i = 0; i < params.length; i += 2) {
                // Only values are URL-encoded; names are written as given. For example, path
                // "game/download" with pairs gid "12" and agent_id null gives base +
                // "game/download?gid=12&agent_id=".
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(params[i + 1] == null ? "" : URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Returns at once; the request runs asynchronously.
        OkHttpClientManager.getInstance().getAsyn(url.toString(), callback);
    }
}
