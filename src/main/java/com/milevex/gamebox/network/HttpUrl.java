package com.milevex.gamebox.network;

/**
 * 服务器地址
 */
public class HttpUrl {
    /**
     * The game box server, ending in "/". A setting: the system property gamebox.server, by
     * default this machine.
     */
    public static String URL_RELEASE = System.getProperty("gamebox.server", "http://127.0.0.1:8080/");

    public static boolean isDebug = true;
}
