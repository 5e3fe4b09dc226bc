/*
 * Holds the OCR licence key in one static field, set through setLicenseKey and read by the
 * scanners and LicenseFileCopier.
 */
package com.elrazo.com.kuairutong.ocr;

/**
 * OCR SDK 授权key，由扫描页的 initSdk() 设置。
 */
public class LicenseKey {

    public static String licenseKey;

    public static void setLicenseKey(String key) {
        licenseKey = key;
    }
}
