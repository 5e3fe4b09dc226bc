/*
 * Turns request data into hex ciphertext and MD5 signatures, and reverses the hex encryption for
 * responses. encryptParam and encryptSignParam serialize a map to JSON with Gson, encrypt it
 * through encryptData (DesCrypto, then HexUtils), and wrap the result in a JSON object.
 * encryptSignParam also adds a sign that computeSign builds from the same map. decryptParam undoes
 * encryptData by turning hex back into bytes and decrypting them with DesCrypto.
 */
package com.elrazo.phone_encryption.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * APP通用工具类 - 提供参数加密、Sign值计算及响应数据的解密
 */
public class AppCommonUtils {


    /**
     * Map 加密
     *
     * @param params Map 数据
     * @param userKer key
     * @return
     */
    public static String encryptParam(Map<String, Object> params, String userKer) {
        //组装参数(JsonString)
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        String encryptString = encryptData(jsonStr, userKer);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", encryptString);

        // The result has the form {"data":"<uppercase hex>"}.
        return jsonObject.toString();
    }

    public static String encryptSignParam(Map<String, Object> params, String userKey) {
        //组装参数(JsonString)
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        String encryptString = encryptData(jsonStr, userKey);
        // The sign is computed from the plaintext JSON, not from the ciphertext, so it covers the
        // parameters themselves.
        String encryptSign = computeSign(gson.toJson(params), userKey);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", encryptString);
        jsonObject.addProperty("sign", encryptSign);
        return jsonObject.toString();
    }


    public static String encryptData(String jsonStr, String userKer) {
        // getBytes without a charset uses the platform default encoding, and decryptData rebuilds
        // its string the same way.
        byte[] bytes = DesCrypto.encryptBytes(jsonStr.getBytes(), userKer);
        return HexUtils.bytesToHex(bytes);
    }

    public static String encryptUserInfo(String userInfo, String userKer) {
        byte[] bytes = DesCrypto.encryptBytes(userInfo.getBytes(), userKer);
        return HexUtils.bytesToHex(bytes);
    }


    /**
     * map 转sign
     *
     * @param json         json string
     * @param userKey      key
     * @return
     */
    public static String computeSign(String json, String userKey) {
        // Gson reads every JSON number as a Double. This adapter writes whole values back without
        // a decimal point, so a nested 5 is written as 5 rather than 5.0.
        Gson pGson = new GsonBuilder().disableHtmlEscaping()
                .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        if (src == src.longValue()) {
                            return new JsonPrimitive(src.longValue());
                        } else {
                            return new JsonPrimitive(src);
                        }
                    }
                }).create();
        // TreeMap sorts the top-level keys in natural String order, so the concatenated text does
        // not depend on the key order of the incoming map.
        TreeMap pMap = pGson.fromJson(json, TreeMap.class);//按key排序
        Collection keys = pMap.keySet();//所有key
        StringBuilder pSb = new StringBuilder();
        for (Object pElm : keys) {
            Object value = pMap.get(pElm);
            // String values are appended raw, while numbers, booleans, arrays and objects are
            // appended as JSON text, and keys are never included. For {"b":2,"a":"x"} the text is
            // "x2", and the key is then appended to it before hashing.
            if (value instanceof String) {
                pSb.append(value);
            } else {
                pSb.append(pGson.toJson(value));
            }
        }
        // logDebug has an empty body, so these calls produce no output.
        logDebug("\u672C\u5730\u62FC\u63A5\u540E\u7684\u5B57\u7B26\u4E32\uFF1A" + pSb.toString() + userKey);
        // The sign is the uppercase MD5 hex of the concatenated values followed by the key.
        String sign = Md5Util.md5Hex(pSb.toString() + userKey).toUpperCase();
        logDebug("\u672C\u5730\u8BA1\u7B97\u51FA\u7684SIGN\u503C\uFF1A" + sign);
        return sign;
    }


    /**
     * 解密数据
     *
     * @param body
     * @param secretKey
     * @return
     */
    public static String decryptData(String body, String secretKey) {
        // hexToBytes reads pairs of characters, so a trailing odd character in body is ignored.
        byte[] data = DesCrypto.decryptBytes(HexUtils.hexToBytes(body), secretKey);
        return new String(data);
    }


    public static String decryptParam(String body, String secretKey) {
        return decryptData(body, secretKey);
    }

    /**
     * 调试日志（空实现）
     */
    public static void logDebug(String message) {
    }
}
