/*
 * Connects the Flutter side of the app to native Android screens, scanners, liveness checks,
 * location, request crypto and logging. configureFlutterEngine registers the channels: two of them
 * feed handleMethodCall, and the third feeds logFromDart. handleMethodCall keeps each call's
 * Result in pendingResult. It then either answers at once or starts another activity or SDK flow.
 * onActivityResult, getLocation or the liveness callback later completes that stored Result with
 * JSON, a path, a raw string or "fail". A new call replaces the stored Result, so Dart should wait
 * for one screen to return before it starts another.
 */
package com.elrazo.com.kuairutong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import core.base.logging.LogConfig;
import core.base.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elrazo.com.kuairutong.scanqrcode.ScanCodeActivity;
import com.elrazo.com.kuairutong.util.ApkInstaller;
import com.elrazo.com.kuairutong.util.DeviceInfo;
import com.elrazo.com.kuairutong.util.GpsService;
import com.elrazo.com.kuairutong.util.RequestCrypto;
import com.elrazo.com.kuairutong.util.TerminalInfo;
import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.LiveActivity;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.jyface.so.JYManager;
import com.megvii.lv5.sdk.api.DetectCallback;
import com.megvii.lv5.sdk.api.LivenessConfig;
import com.megvii.lv5.sdk.api.LivenessDetector;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    /**
     * Channel for the native screens. It shares handleMethodCall with the license channel, so a
     * method name does the same thing whichever of the two channels carries it.
     */
    private String nativeChannelName = "flutter_native_interactive_channel";
    private String licenseChannelName = "license_ocr";
    /**
     * Result of the most recent call on either dispatch channel. It is held here so the branches
     * that open another screen can answer when that screen returns.
     */
    private MethodChannel.Result pendingResult;
    /**
     * The name ends in a slash because saveBytesToFile joins the directory and file name by plain
     * concatenation.
     */
    public static String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/weizhangpu/";
    /**
     * Opened in onCreate on the "FlutterSharedPreferences" file. Values stored from Dart are then
     * read here under keys that begin with "flutter.".
     */
    private SharedPreferences preferences;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // FlutterChannelRegistrar registers its own channels on the same messenger before the
        // three channels below are created.
        FlutterChannelRegistrar.register(flutterEngine.getDartExecutor().getBinaryMessenger(), MainActivity.this);
        //创建通道
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "x_log")
                .setMethodCallHandler((methodCall, result) -> logFromDart(methodCall));

        // Calls on this channel and on the license channel go through handleMethodCall and share
        // its single pendingResult.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), nativeChannelName).setMethodCallHandler(this::handleMethodCall);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), licenseChannelName).setMethodCallHandler(this::handleMethodCall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Answers the "front" and "back" ID scans. The scanner returns a list of fields whose
        // positions depend on the side it echoes back.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> listResult =
                        (ArrayList<String>) data.getSerializableExtra("listResult");
                String side = data.getStringExtra("side");
                JsonObject jsonObject = new JsonObject();
                // On the front, list positions are 0 name, 3 birth, 4 address and 5 ID code, and
                // age is derived from the ID code. If deriving the age throws, the "age" key is
                // simply left out and the JSON is still sent.
                if ("front".equals(side)) {
                    jsonObject.addProperty("name", listResult.get(0));
                    jsonObject.addProperty("address", listResult.get(4));
                    jsonObject.addProperty("code", listResult.get(5));
                    jsonObject.addProperty("birth", listResult.get(3));
                    try {
                        int age = DeviceInfo.getAgeFromIdCard(listResult.get(5));
                        jsonObject.addProperty("age", age);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On the back, position 0 is the issuing organisation and position 1 is the
                    // validity date.
                    jsonObject.addProperty("signOrganization", listResult.get(0));
                    jsonObject.addProperty("date", listResult.get(1));
                }
                for (String result : listResult) {
                }
                // Both sides add the captured image path, so Dart always receives "path" in a
                // successful scan.
                jsonObject.addProperty("path", data.getStringExtra("imagepath"));
                pendingResult.success(jsonObject.toString());
            } else {
                // A cancelled or failed scan answers the plain string "fail" instead of JSON, so
                // Dart has to check for it before parsing; so do the other screens below.
                pendingResult.success("fail");
            }
        } else if (requestCode == 1112) {
            // Answers the "bankcard" scan with the card number and image path as JSON.
            if (resultCode == RESULT_OK) {
                String bankcard = data.getStringExtra("bankcard");
                String path = data.getStringExtra("path");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("bankcard", bankcard);
                jsonObject.addProperty("path", path);

                pendingResult.success(jsonObject.toString());
            } else {
                pendingResult.success("fail");
            }
        } else if (requestCode == 1001) {
            // The QR scan answers the raw scanned text, not JSON.
            if (resultCode == RESULT_OK) {
                String qrcode = data.getStringExtra("qrcode");
                pendingResult.success(qrcode);
            } else {
                Toast.makeText(this, "扫描取消", Toast.LENGTH_SHORT).show();
                pendingResult.success("fail");
            }
        } else if (requestCode == 1003) {
            // This request code is used only when openWebView opens the e-signature page. Dart
            // learns only whether the page closed with RESULT_OK.
            if (resultCode == RESULT_OK) {
                pendingResult.success("success");
            } else {
                pendingResult.success("fail");
            }
        } else if (requestCode == 1004) {
            // The action-liveness screen uses its own result codes instead of RESULT_OK: 1 means
            // passed, 0 means interrupted, and any other value means failed.
            if (resultCode == 1) {
                Toast.makeText(this, "检测成功", Toast.LENGTH_LONG).show();
                String result = Base64.encodeToString(data.getByteArrayExtra("data"), Base64.NO_WRAP);
                // Photos are taken from the JYManager singleton rather than from the intent. The
                // first photo is saved to appDir as meglive_data.png, replacing any earlier file,
                // and Dart receives that absolute path.
                ArrayList<byte[]> photoList = JYManager.getInstance().getPhotos();
                if (photoList != null && photoList.size() >= 1) {
                    if (saveBytesToFile(photoList.get(0), appDir, "meglive_data.png")) {
                        pendingResult.success(appDir + "meglive_data.png");
                    } else {
                        pendingResult.success("fail");
                    }
                } else {
                    pendingResult.success("fail");
                }
            } else if (resultCode == 0) {
                Toast.makeText(this, "检测中断,请重试", Toast.LENGTH_SHORT).show();
                pendingResult.success("fail");
            } else {
                Toast.makeText(this, "活体检测失败，请重试" + resultCode, Toast.LENGTH_SHORT).show();
                pendingResult.success("fail");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logger is configured here, and both handleMethodCall and logFromDart write through it.
        LogConfig.Builder builder = new LogConfig.Builder();
        builder.logLevel(Integer.MAX_VALUE);
        Logger.init(builder.build());
        // Used only by the getReadAgreementInfo branch.
        preferences = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
    }

    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        Logger.tag("app").debug(call.method);
        // Stored before the dispatch so that branches which open another activity can answer
        // later. Branches that answer at once use result, which is the same object.
        pendingResult = result;
        if (call.method.equals("front") || call.method.equals("back")) {

            // "front" and "back" share request code 1111. The side travels in the "side" extra and
            // comes back in the result intent, where onActivityResult uses it to choose the field
            // layout.
            Intent intent = new Intent(MainActivity.this, EtScanActivity.class);
            intent.putExtra("side", call.method);
            startActivityForResult(intent, 1111);
        } else if (call.method.equals("bankcard")) {
            Intent intent = new Intent(MainActivity.this, EtScanCardActivity.class);
            intent.putExtra("side", call.method);
            startActivityForResult(intent, 1112);
        } else if (call.method.equals("service")) {
            CustomerServiceHandler.handleService(MainActivity.this, call, result);
        } else if (call.method.equals("licenseOCR")) {
            LicenseOcrHandler.handleLicenseOcr(call, result);
        } else if (call.method.equals("h5_amountRatePos")) {
            // Each h5_ branch copies three optional arguments into the static TerminalInfo fields,
            // using "" for any that are missing, and then opens the page. The url, title and
            // hideTitle arguments must be present because they are dereferenced or unboxed.
            // canBack defaults to true.
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("h5_depositTerminal")) {
            // Same steps as h5_amountRatePos. The branches differ only in which method name
            // reaches them.
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("h5_integral")) {
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("serviceOut")) {

        } else if (call.method.equals("h5_firstPage_addServiceAndBanner")) {
            // Same argument handling as the other h5_ branches. The TerminalInfo values set here
            // stay in place until the next h5_ call overwrites them.
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("initSDK")) {
            WzpApplication.initSdk();
        } else if (call.method.equals("h5_procotol")) {
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("scan_code")) {
            Intent intent = new Intent(this, ScanCodeActivity.class);
            startActivityForResult(intent, 1001);
        } else if (call.method.equals("KSDetect")) {
            // The bizToken goes to the face-liveness SDK, and the answer to Dart comes from that
            // SDK's callback.
            String token = call.argument("bizToken");
            startFaceLiveness(token);
        } else if (call.method.equals("JYDetect")) {
            // Answered later in onActivityResult under request code 1004.
            startActionLiveness();
        } else if (call.method.equals("install")) {
            String apkPath = call.argument("path");
            installApk(apkPath);
        } else if (call.method.equals("getLocational")) {
            getLocation();
        } else if (call.method.equals("encryptionParam")) {
            // Arguments must be a map with a String "key" and a map "data". The encrypted result
            // is returned at once.
            Map param = (Map) call.arguments;
            String secretKey = (String) param.get("key");
            Map dataMap = (Map) param.get("data");
            result.success(RequestCrypto.encryptRequest(dataMap, secretKey));
        } else if (call.method.equals("decryptionParam")) {
            Map param = (Map) call.arguments;
            String encodeString = (String) param.get("data");
            String secretKey = (String) param.get("key");
            String data = RequestCrypto.decrypt(encodeString, secretKey);
            String s = "data = " + data;
            // TextUtils.isEmpty treats both null and "" as failure. Dart then gets an error with
            // code "fail" instead of a success value.
            if (!TextUtils.isEmpty(data)) {
                result.success(data);
            } else {
                result.error("fail", "获取key失败", null);
            }
        } else if (call.method.equals("h5_sign")) {
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("h5_advertisement")) {
            if (call.argument("transKeyToken") != null) {
                TerminalInfo.transKeyToken = call.argument("transKeyToken").toString();
            } else {
                TerminalInfo.transKeyToken = "";
            }
            if (call.argument("devId") != null) {
                TerminalInfo.devId = call.argument("devId").toString();
            } else {
                TerminalInfo.devId = "";
            }
            if (call.argument("secretKey") != null) {
                TerminalInfo.key = call.argument("secretKey").toString();
            } else {
                TerminalInfo.key = "";
            }
            openWebView(call.argument("url").toString(), call.argument("title").toString(), (Boolean) call.argument("hideTitle"), call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        } else if (call.method.equals("getReadAgreementInfo")) {
            // 承诺书，是否阅读，最后一次读取时间
            String special = preferences.getString("flutter.read_special_agreement", "NO");
            String signTime = preferences.getString("flutter.sign_time", "");
            String readTime = preferences.getString("flutter.read_time", "");
            // Missing preferences fall back to "NO" and "". The JSON renames the preference keys
            // to readSpecialAgreement, signTime and readTime.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("readSpecialAgreement", special);
                jsonObject.put("signTime", signTime);
                jsonObject.put("readTime", readTime);
                result.success(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Answers through pendingResult with code "00" and the current coordinates, or code "01" with
     * "0.0" for both coordinates when no location is available. The GPS service is released after
     * the answer is sent.
     */
    private void getLocation() {
        Map<String, String> returnMap = new HashMap<>();
        GpsService gpsService = new GpsService(MainActivity.this);
        if (gpsService.getLocation() == null) {
            returnMap.put("code", "01");
            returnMap.put("longitude", "0.0"); //当前经度
            returnMap.put("latitude", "0.0"); //当前纬度

            Gson gson = new Gson();
            pendingResult.success(gson.toJson(returnMap));
        } else {
            returnMap.put("code", "00");
            returnMap.put("longitude", gpsService.getLocation().getLongitude() + ""); //当前经度
            returnMap.put("latitude", gpsService.getLocation().getLatitude() + ""); //当前纬度

            Gson gson = new Gson();
            pendingResult.success(gson.toJson(returnMap));
        }
        gpsService.stopUsingGps();
    }


    /**
     * Only the page titled "电子签章" is started for a result (1003) with SINGLE_TOP, so it is the
     * only page that reports back to Dart. The other pages are started without a result. The
     * "hidetitle" extra is added only when it is true.
     */
    private void openWebView(String url, String title, boolean hideTitle, boolean canBack) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("canBack", canBack);

        if (hideTitle) {
            intent.putExtra("hidetitle", true);
        }
        if (title.equals("电子签章")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 1003);
        } else {
            startActivity(intent);
        }

    }

    /**
     * Copies an asset into the app's external "megvii/<dirName>" directory in 1024-byte chunks,
     * overwriting any existing copy. It returns the absolute path, or null if the directory cannot
     * be made or the copy throws. Both streams are closed in finally.
     */
    private String copyAssetToDir(String fileName, String dirName) {
        File destFile = new File(getExternalFilesDir("megvii"), dirName);
        if (destFile.exists() || destFile.mkdirs()) {
            destFile = new File(destFile, fileName);
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                byte[] buffer = new byte[1024];
                fos = new FileOutputStream(destFile);
                is = getAssets().open(fileName);

                /**
                 * 将文件最终写进sdcard中
                 */
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                return destFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * The channel method name chooses the log level: logD, logE, logI, logW and logJson map to
     * their own calls, and any other name falls through to print. The tag and message come
     * straight from the call's arguments.
     */
    private void logFromDart(MethodCall methodCall) {
        String tag = methodCall.argument("tag");
        String msg = methodCall.argument("msg");
        switch (methodCall.method) {
            case "logD":
                Logger.tag(tag).debug(msg);
                break;
            case "logE":
                Logger.tag(tag).error(msg);
                break;
            case "logI":
                Logger.tag(tag).info(msg);
                break;
            case "logW":
                Logger.tag(tag).warn(msg);
                break;
            case "logJson":
                Logger.tag(tag).json(msg);
                break;
            default:
                Logger.tag(tag).print(msg);
                break;
        }
    }

    /**
     * Writes the whole buffer to filePath + fileName, creating the directory and replacing any
     * existing file. filePath must end with a separator; for example, appDir + "meglive_data.png"
     * gives ".../weizhangpu/meglive_data.png". It returns true after the write and false if any
     * step throws.
     */
    public boolean saveBytesToFile(byte[] buffer, String filePath, String fileName) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File directory = new File(filePath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes the buffer into fos before fos itself is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The model asset is copied out on every call, and modelPath is null if that copy fails.
     */
    private void startFaceLiveness(String biztoken) {
        LivenessConfig livenessConfig = new LivenessConfig();
        livenessConfig.setBizToken(biztoken);
        livenessConfig.setHost("https://api.megvii.com");
        String modelPath = copyAssetToDir("faceidmodel.bin", "model");
        livenessConfig.setModelPath(modelPath);
        livenessConfig.setApiKey("YOUR_MEGVII_API_KEY");
        LivenessDetector.getInstance().startDetection(MainActivity.this, livenessConfig, new DetectCallback() {
            @Override
            public void onSuccess(String livenessFilePath) {
                String s = "livenessFilePath=" + livenessFilePath;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                String s = "errorCode=" + errorCode + ",errorMessage=" + errorMessage;
            }

            // Of the three callbacks, only this one answers Dart: error code 1000 answers "成功",
            // and every other code answers "失败".
            @Override
            public void onErrorWithDetail(int errorCode, String errorMessage, String allError) {
                String s = "errorCode=" + errorCode + ",errorMessage=" + errorMessage;
                if (1000 == errorCode) {
                    pendingResult.success("成功");
                } else {
                    pendingResult.success("失败");
                }
            }
        });
    }

    /**
     * Asks for four easy actions, in this order: eye, shake, nod, mouth. The detector stops on a
     * wrong action, and the outcome arrives in onActivityResult under request code 1004.
     */
    private void startActionLiveness() {
        Intent detectIntent = new Intent(MainActivity.this, LiveActivity.class);
        detectIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new Action(ActionType.EYE, ActionDifficult.EASY));
        actions.add(new Action(ActionType.SHAKE, ActionDifficult.EASY));
        actions.add(new Action(ActionType.NOD, ActionDifficult.EASY));
        actions.add(new Action(ActionType.MOUTH, ActionDifficult.EASY));
        detectIntent.putExtra("actionArray", actions);
        detectIntent.putExtra("timeout", 10); // 检测超时时间
        detectIntent.putExtra("showTip", true); // 提示的显示控制， true-显示，false-不显示
        detectIntent.putExtra("openVoice", true); // 是否唤起语音播报，true-唤起，false-不唤起
        detectIntent.putExtra("stopWhenWrong", true);
        startActivityForResult(detectIntent, 1004);
    }

    /**
     * Opens the APK at the given path with the package-archive MIME type. ApkInstaller fills in
     * the intent's data for the file. NEW_TASK lets the installer run in its own task.
     */
    private void installApk(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ApkInstaller.setIntentData(this, intent, "application/vnd.android.package-archive",
                new File(path), false);
        startActivity(intent);
    }

}
