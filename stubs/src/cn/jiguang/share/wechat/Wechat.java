/*
 * Stand-in for the JShare SDK (a share service, not rebuilt here): the Wechat platform's name.
 */
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
