/*
 * Fixed Chinese prompt strings shown to users, such as notices for new voice or picture messages,
 * ends of paging, network errors and devices that cannot send SMS.
 */
package com.telnovik.homeschool.common;

/**
 * 配置一些固定提示语文本
 */
public class ConfigString {
    /**
     * 语音通知栏提示文本
     */
    public static final String GET_VOICE_NOTICE = "你有一条【声音】信息";

    /**
     * 图片通知栏提示文本
     */
    public static final String GET_PIC_NOTICE = "你有一条【图片】信息";

    public static final String NETWORK_NOT_NORMAL = "网络异常";
    
    public static final String NEW_NOTICE_DATA = "已是最新一页";
    
    public static final String NOT_NOTICE_DATA = "已到最后一页";
    
    public static final String NOT_SEND_SMS = "当前设备不支持发短信";
}
