/*
 * Stand-in for the JShare SDK (a share service, not rebuilt here): the platform shared to.
 */
package cn.jiguang.share.android.api;

public class Platform {
}
