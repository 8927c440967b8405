package com.zb.notificationview;

/**
 * Data for one scheduled floating notification; time is an absolute epoch ms.
 */
public class NotificationParams {

    public long time; // 时间
    public int type;  // 1 普通关卡 2解谜活动 3 每日迷信
    public int id;
    public String message; // 副标题文字
    public String play;
    public int theme; // 主题 0默认,1木头
}
