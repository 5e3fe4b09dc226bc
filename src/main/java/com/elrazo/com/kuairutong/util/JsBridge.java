/*
 * JavaScript-callable methods for a WebView page. Getters read "flutter."-prefixed keys from the
 * "FlutterSharedPreferences" store, and some encrypt the value with RequestCrypto before returning
 * it. Setters parse a JSON argument, write preferences and post integer-coded events through
 * EventBusUtil to native subscribers. Others finish the hosting Activity or launch a WeChat mini
 * program. Arguments arrive as Objects whose toString must be JSON text, and the Context must be
 * an Activity wherever finish() is called.
 */
package com.elrazo.com.kuairutong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import core.base.logging.Logger;
import wendu.dsbridge.CompletionHandler;

public class JsBridge {

    /**
     * Opened once in the constructor and shared by every getter and setter.
     */
    SharedPreferences prefs;

    Context context;
    public JsBridge(Context context) {
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * commit writes synchronously, so the value is stored before the bridge call returns to
     * JavaScript.
     */
    @SuppressLint("ApplySharedPref")
    public void saveString(String key, String string) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, string);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 设置app标题
     *
     * @param args
     */
    @JavascriptInterface
    public String bridgeAppTitle(Object args) {
        try {
            // Malformed JSON is caught below and the method returns an empty string.
            JSONObject json = new JSONObject(args.toString());
            Bundle bundle = new Bundle();
            bundle.putString("type", json.optString("type"));
            // Code 1011 carries the page's "type" value to the subscriber; optString yields ""
            // when the key is absent.
            EventBusUtil.post(1011, bundle);
            // Echoes the original argument text back to the page.
            return args.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取商户信息
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeData(Object args) {
        // Collects merchant, session and device values from preferences, DeviceInfo and
        // TerminalInfo, and returns them as hex ciphertext rather than plain JSON; absent
        // preference keys become empty strings.
        JsonObject json = new JsonObject();
        json.addProperty("token", prefs.getString("flutter.token", ""));
        json.addProperty("mercNum", prefs.getString("flutter.merchant_no", ""));
        // May throw a RuntimeException on first use if the id file cannot be written or read,
        // which aborts the whole call.
        json.addProperty("equipment", DeviceInfo.getInstallationId(context));
        json.addProperty("version", DeviceInfo.getVersionName(context));
        json.addProperty("accountSource", "POS");
        json.addProperty("devId", TerminalInfo.devId);
        json.addProperty("transKeyToken", TerminalInfo.transKeyToken);
        json.addProperty("key", TerminalInfo.key);
        json.addProperty("uId", prefs.getString("flutter.uid", ""));
        return RequestCrypto.encrypt(json.toString(), "YOUR_ENCRYPTION_KEY");
    }

    /**
     * 改变标题
     *
     * @param args
     */
    @JavascriptInterface
    public void bridgeDepositTerminalTitleRight(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            Bundle bundle = new Bundle();
            bundle.putString("type", json.optString("type"));
            // Unlike bridgeAppTitle, this posts code 1017 without returning anything to the page.
            EventBusUtil.post(1017, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取延迟到账开通状态
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeGetDelayInsurance(Object args) {
        // The args parameter is ignored by this getter and the similar ones below; an unset key
        // returns "".
        return prefs.getString("flutter.insurance_status", "");
    }

    /**
     * 获取延迟保险限额
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeGetDelayInsuranceConfigAmt(Object args) {
        return prefs.getString("flutter.insuranceMinAmt", "");
    }

    /**
     * 获取延迟保险赠送天数
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeGetDelayInsuranceDays(Object args) {
        return prefs.getString("flutter.insuranceIsGift", "");
    }

    /**
     * 传递身份证姓名
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeIdCardName(Object args) {
        return prefs.getString("flutter.legalName", "");
    }

    /**
     * 传递服务电话
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeMercMobile(Object args) {
        String servicePhone = prefs.getString("flutter.servicePhone", "");
        // Returned hex-encoded and encrypted with the same key as bridgeData, so the page must
        // decrypt it.
        return RequestCrypto.encrypt(servicePhone, "YOUR_ENCRYPTION_KEY");
    }

    /**
     * 传递开通金融POS 密码
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgePassword(Object args) {
        String password = prefs.getString("flutter.password", "");
        return RequestCrypto.encrypt(password, "YOUR_ENCRYPTION_KEY");
    }

    /**
     * 打开金融pos 扫一扫
     *
     * @param args
     */
    @JavascriptInterface
    public void bridgeScanQRcode(Object args) {
        EventBusUtil.post(1013);// 启动扫一扫
    }

    /**
     * 保存延迟到账开通状态
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String bridgeSetDelayInsurance(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            String status = json.optString("status");
            String time=json.optString("time");
            saveString("flutter.insurance_status", status);
            // The counter key is prefixed with the merchant number, so merchant "M1" resets
            // "M1flutter.show_insruance_dialog_times" to 0 each time a status is saved.
            saveInt(prefs.getString("flutter.merchant_no", "") + "flutter.show_insruance_dialog_times", 0);

            Bundle bundle=new Bundle();
            bundle.putString("insuranceStatus",status);
            bundle.putString("interceptTime",time);
            // Code 1014 carries the new status and the page's "time" as "interceptTime"; both are
            // "" when missing.
            EventBusUtil.post(1014,bundle);
            // Returns the saved status, which is "" for a missing key.
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 特殊协议签订时间
     *
     * @param args
     */
    @JavascriptInterface
    public void bridgeSpecialAgreemen(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            // getString and getInt throw JSONException when a field is missing or not convertible,
            // so nothing is saved and the Activity stays open.
            String signTime = json.getString("signTime");
            int readTime = json.getInt("readTime");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("flutter.read_special_agreement", "YES");
            edit.putString("flutter.sign_time", signTime);
            edit.putString("flutter.read_time", readTime + "");
            // apply writes asynchronously, unlike saveString's commit, so the values may reach
            // disk after finish() runs.
            edit.apply();

            ((Activity) context).finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void bridgeUnionPayAreaName(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            Bundle bundle = new Bundle();
            bundle.putString("cityName", json.optString("cityName"));
            bundle.putString("cityId", json.optString("cityId"));

            // Code 1016 passes the chosen area's name and id to the native side.
            EventBusUtil.post(1016, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void bridgeUnionPayMerctypeName(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            Bundle bundle = new Bundle();
            bundle.putString("merctypename", json.optString("merctypename"));
            bundle.putString("merctypeno", json.optString("merctypeno"));
            // Code 1015 passes the chosen merchant type's name and number.
            EventBusUtil.post(1015, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭WebView
     *
     * @param args
     */
    @JavascriptInterface
    public void closeWebview(Object args) {
        ((Activity) context).finish();
    }

    /**
     * 获取商户编号
     *
     * @param args
     * @return
     */
    @JavascriptInterface
    public String getMerchantNo(Object args) {
        JsonObject json = new JsonObject();
        // Logs the merchant number at debug level under the "hkrt" tag, then returns it as
        // {"userId": ...}.
        Logger.tag("hkrt").debug("调用了获取商户编号" + prefs.getString("flutter.merchant_no", ""));
        json.addProperty("userId", prefs.getString("flutter.merchant_no", ""));
        return json.toString();
    }

    /**
     * 异步获取商户编号
     *
     * @param args
     * @param handler
     */
    @JavascriptInterface
    public void getMerchantNoAsyn(Object args, CompletionHandler<String> handler) {
        // Same payload as getMerchantNo, but delivered through the DsBridge CompletionHandler, so
        // the page receives it as an asynchronous callback.
        JsonObject json = new JsonObject();
        String merchant_no = prefs.getString("flutter.merchant_no", "");
        json.addProperty("userId", merchant_no);
        handler.complete(json.toString());
    }

    /**
     * 打开小程序
     *
     * @param args
     */
    @JavascriptInterface
    public void launchMiniprogram(Object args) {
        try {
            JSONObject json = new JSONObject(args.toString());
            // The page-supplied appId becomes req.userName, the mini program's id; the separate
            // appid below is the one used to create the WeChat API instance.
            String appId = json.optString("appId");
            String path = json.optString("path");
            int type = json.optInt("type");

            String appid = "YOUR_WECHAT_APP_ID";//前一个参数：上下文，后一个参数是在微信中注册的appid
            // A new IWXAPI instance is created on every launch request.
            IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            if (!TextUtils.isEmpty(path)) {
                req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            // Types 1 and 2 pass through; any other value, including a missing field (optInt gives
            // 0), opens type 0.
            if(type == 2){
                req.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
            }else if(type == 1){
                req.miniprogramType = 1;
            }else{
                req.miniprogramType = 0;
            }
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
