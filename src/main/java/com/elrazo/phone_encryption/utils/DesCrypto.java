/*
 * Wraps DES in ECB mode with PKCS5 padding behind encryptBytes and decryptBytes, which share one
 * doFinal that builds the key and catches every failure.
 */
package com.elrazo.phone_encryption.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（ECB/PKCS5Padding），密钥取key字符串的前8个字节
 * 失败时返回空数组，调用方据此判断失败
 */
public class DesCrypto {

    public static byte[] encryptBytes(byte[] data, String key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptBytes(byte[] data, String key) {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, String key) {
        try {
            // DESKeySpec uses the first 8 bytes of the UTF-8 key, so "12345678abc" acts as
            // "12345678"; fewer than 8 bytes throws and gives an empty result.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            // Output pads to a multiple of 8, so 10 input bytes encrypt to 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a wrong key or corrupt input on decrypt, yields a
            // zero-length array.
            return new byte[0];
        }
    }
}
