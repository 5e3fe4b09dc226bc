/*
 * Handles calls on the Flutter "phone_encryption" method channel, dispatching on the method name
 * and answering each call once through result. Checksum and phone requests go through
 * DesBase64Util, which uses triple-DES and Base64. The parameter, user-info and sign requests go
 * to AppCommonUtils, which produces hex text. Unknown method names get notImplemented.
 */
package com.elrazo.phone_encryption;

import android.text.TextUtils;

import com.elrazo.jni.HkrtJni;
import com.elrazo.phone_encryption.utils.AppCommonUtils;
import com.elrazo.phone_encryption.utils.DesBase64Util;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEncryptionPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name must match the one used on the Dart side. The handler keeps no state,
        // so one instance serves every call.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "phone_encryption");
        channel.setMethodCallHandler(new PhoneEncryptionPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "platformCheckMac":
                String token = call.argument("token");
                String checkMac = call.argument("checkMac");
                // An empty or missing token or checkMac gives an empty string rather than an
                // error.
                if (TextUtils.isEmpty(token)) {
                    result.success("");
                } else if (TextUtils.isEmpty(checkMac)) {
                    result.success("");
                } else {
                    // token is the triple-DES key and checkMac is the data, so the token's UTF-8
                    // bytes must form a key DESede accepts. If they don't, encryptToBase64 returns
                    // null, and null is what reaches Dart.
                    result.success(DesBase64Util.encryptToBase64(token, checkMac));
                }
                break;
            case "platformPhoneEncryption":
                String phone = call.argument("phone");
                if (TextUtils.isEmpty(phone)) {
                    result.success("");
                    // This return acts like break, because the switch is the last statement in the
                    // method.
                    return;
                }

                //检验手机号
                String regex = "^1[0-9]{10}$";

                // Only eleven digits starting with 1 match. Any other input is sent back unchanged
                // by the else branch.
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(phone);
                if (m.matches()) {
                    // Reorders the digits as the last four, then the middle three, then the first
                    // four. For 13812345678 this gives 5678 + 234 + 1381, which is 56782341381.
                    phone = phone.substring(7, 11) + phone.substring(4, 7) + phone.substring(0, 4);
                    // The key comes from the native library rather than from the caller.
                    result.success(DesBase64Util.encryptToBase64(HkrtJni.getPhoneKey(), phone));
                } else {
                    result.success(phone);
                }
                break;
            case "encryptionParam":
                // These branches expect call.arguments to be a map holding "key" and "data". A
                // missing or wrongly typed entry throws inside the handler.
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                String userKer = (String) arguments.get("key");
                Map<String, Object> params = (Map<String, Object>) arguments.get("data");
                result.success(AppCommonUtils.encryptParam(params, userKer));
                break;
            case "decryptionParam":
                Map<String, Object> arguments2 = (Map<String, Object>) call.arguments;
                String data = (String) arguments2.get("data");
                String key = (String) arguments2.get("key");
                String decryptionParam = AppCommonUtils.decryptParam(data, key);
                // An empty decryption result is reported as an error with code "fail" rather than
                // returned as a value.
                if (!TextUtils.isEmpty(decryptionParam)) {
                    result.success(decryptionParam);
                } else {
                    result.error("fail", "获取key失败", null);
                }
                break;
            case "encryptionUserInfo":
                Map<String, Object> arguments3 = (Map<String, Object>) call.arguments;
                String userKer1 = (String) arguments3.get("key");
                String userInfo = (String) arguments3.get("data");
                // The user info is taken as a plain string and encrypted without being wrapped in
                // JSON first.
                result.success(AppCommonUtils.encryptUserInfo(userInfo, userKer1));
                break;
            case "encryptionSignParam":
                Map<String, Object> arguments4 = (Map<String, Object>) call.arguments;
                String userKey = (String) arguments4.get("key");
                Map<String, Object> userSignData = (Map<String, Object>) arguments4.get("data");
                result.success(AppCommonUtils.encryptSignParam(userSignData, userKey));
                break;
            default:
                result.notImplemented();
        }
    }
}
