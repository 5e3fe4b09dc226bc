/*
 * Holds the caller's settings for one liveness run: credentials, service host, model path,
 * language, timeout, sound and vibration flags, and detection mode. startDetection checks apiKey,
 * bizToken, host and modelPath in that order and reports a parameter error for the first one that
 * is empty. Language is added to the request only when it is non-empty.
 */
package com.megvii.lv5.sdk.api;

import java.io.Serializable;

public class LivenessConfig implements Serializable {
    private String apiKey;
    private String bizToken;
    private String host;
    private String modelPath;
    private String language;

    private int timeout;
    private boolean enableSound;
    private boolean enableVibrate;
    /**
     * Unless set, the mode is 2. The other fields default to null, 0 or false.
     */
    private int detectionMode = 2;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
    public String getBizToken() {
        return bizToken;
    }

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }
    /**
     * 获取检测请求Host地址
     */
    public String getHost() {
        return host;
    }

    public String getLanguage(){return language;}
    public void setLanguage(String language) {
        this.language = language;
    }
    /**
     * 设置检测请求HOST地址信息
     */
    public void setHost(String host) {
        this.host = host;
    }
    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }
    public String getModelPath() {
        return modelPath;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public int getDetectionMode() {
        return detectionMode;
    }
    public void setDetectionMode(int detectionMode) {
        this.detectionMode = detectionMode;
    }
    public boolean isEnableVibrate() {
        return enableVibrate;
    }

    public void setEnableVibrate(boolean enable) {
        this.enableVibrate = enable;
    }
    public boolean isEnableSound() {
        return enableSound;
    }

    public void setEnableSound(boolean enable) {
        this.enableSound = enable;
    }

}
