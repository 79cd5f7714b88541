/*
 * Stand-in for the JShare SDK (a share service, not rebuilt here): the QQ platform's name.
 */
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
