/*
 * Wraps AES in ECB mode with PKCS5 padding behind encrypt and decrypt, which share one doFinal
 * that derives the key and catches every failure.
 */
package com.elrazo.com.kuairutong.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（ECB/PKCS5Padding），密钥取key字符串的UTF-8字节，补零或截断到16字节
 * 失败时返回空数组
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, String key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, String key) {
        try {
            // For example "abc" gives 3 key bytes plus 13 zero bytes, and a 20-byte key keeps only
            // its first 16; a multi-byte character can be cut at byte 16.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            // Encryption always pads to a multiple of 16, so 20 input bytes give 32 and empty
            // input gives one 16-byte block.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // A successful encryption never returns fewer than 16 bytes, so an empty encrypt
            // result always means failure; a null key or a bad pad or length on decrypt also lands
            // here.
            return new byte[0];
        }
    }
}
