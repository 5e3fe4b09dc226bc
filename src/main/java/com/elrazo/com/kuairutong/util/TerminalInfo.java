/*
 * Process-wide terminal values, empty until assigned elsewhere, and read by JsBridge.bridgeData.
 */
package com.elrazo.com.kuairutong.util;

public class TerminalInfo {//终端信息
    public static String transKeyToken = "";//传输key的token
    public static String devId = "";//设备id
    public static String key = "";//生成的key
}
