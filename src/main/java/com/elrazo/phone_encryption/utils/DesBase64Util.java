/*
 * Triple-DES encrypts UTF-8 text under a UTF-8 key and returns the ciphertext as unchunked Base64.
 */
package com.elrazo.phone_encryption.utils;

/**
 * @description DES+BASE64加密工具类
 */
public class DesBase64Util {

    /**
     * @Description des加密后byte数组转base64
     */
    public static String encryptToBase64(String key, String data) {
        try {
            byte[] desEdeEncryptArray = DesEdeUtils.desEdeEncrypt(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
            return new String(Base64Codec.encodeBase64(desEdeEncryptArray), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
