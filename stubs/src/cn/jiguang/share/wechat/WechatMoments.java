/*
 * Stand-in for the JShare SDK (a share service, not rebuilt here): the WechatMoments platform's name.
 */
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
