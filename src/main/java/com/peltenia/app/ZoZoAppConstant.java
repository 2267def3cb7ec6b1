package com.peltenia.app;

/**
 * App全局常量的相关定义
 *
 */
public class ZoZoAppConstant {
    /**
     * 在线参数 key值
     */
    public final static String UMENG_ONLINE_CONFIG = "server_ip_v1.2";

}
