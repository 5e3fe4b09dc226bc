/*
 * Carries a picture subdirectory for scans; being Serializable lets it travel as an intent extra.
 */
package com.elrazo.com.kuairutong.ocr;

import java.io.Serializable;

/**
 * 扫描配置，可由 intent 的 "idcardConfig" 传入；path 是图片子目录。
 */
public class OcrConfig implements Serializable {

    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
