/*
 * Encrypts strings with AesCipher and hex-encodes the bytes via HexUtil, and reverses both steps
 * for responses. encryptRequest first serializes a parameter map to JSON with Gson and wraps the
 * hex ciphertext as {"data": ...}.
 */
package com.elrazo.com.kuairutong.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import core.base.logging.Logger;

import java.util.Map;

/**
 * 网络请求数据加解密
 * 发送的数据先加密再发送，返回的数据先解密再处理
 */

public class RequestCrypto {

    /***
     * 需要加密的数据
     * @param params
     * @param key
     * @return
     */
    public static String encryptRequest(Map<String,Object> params,String key){

        String jsonString = new Gson().toJson(params);
        // The plaintext JSON is logged before it is encrypted.
        Logger.tag("hkrt").debug("接口请求参数json:  "+jsonString);
        String encrypt = encrypt(jsonString,key);
        JsonObject json = new JsonObject();
        json.addProperty("data",encrypt);

        return json.toString();
    }

    public static String decrypt(String param,String key){
        return decryptHex(param,key);
    }

    public static String encrypt(String param,String key){
        // Uses the default charset, and decryptHex rebuilds the string with the same default, so a
        // round trip depends on both sides sharing it.
        byte[] bytes = param.getBytes();
        byte[] encrypt = AesCipher.encrypt(bytes, key);
        return HexUtil.toHex(encrypt);
    }

    public static String decryptHex(String param,String key){
        byte[] bytes = HexUtil.fromHex(param);
        return new String(AesCipher.decrypt(bytes, key));
    }




}
