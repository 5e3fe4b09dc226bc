/*
 * Starts a liveness session. It loads the native libraries, validates the caller's config and the
 * device, then builds an encoded license-and-config request and sends it through a shared Volley
 * queue. Every result, including each early failure, goes through the shared Reporter singleton,
 * and startDetection overwrites that reporter's callback and context on each call. The server
 * reply is handled asynchronously by LicenseCallback, which gets the same Reporter, the generated
 * key string and the config. The private helpers supply the device, permission and connectivity
 * checks and the license file path.
 */
package com.megvii.lv5.sdk.api;

import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.config.ProjectConfig;
import sdk.liveness.internal.detect.config.UserAgentProvider;
import sdk.liveness.internal.detect.network.LicenseErrorListener;
import sdk.liveness.internal.detect.network.LicenseRequest;
import sdk.liveness.internal.detect.network.LicenseResponseListener;
import sdk.liveness.internal.detect.network.NetworkClient;
import sdk.liveness.internal.detect.state.LicenseCallback;
import sdk.liveness.internal.detect.state.Reporter;
import sdk.liveness.internal.detect.util.LivenessStatus;
import sdk.liveness.internal.detect.util.Logger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.megvii.lv5.lib.jni.MegAuth;
import com.megvii.lv5.lib.jni.MegDelta;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessDetector
{

  /**
   * This process-wide reporter is also the one DetectBaseActivity uses. Because callback and
   * context are stored here, a new startDetection call replaces those of any earlier call.
   */
  private static Reporter detectionState = Reporter.EventReporter.INSTANCE;

  private LivenessDetector()
  {
  }

  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class initialization
   * makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final LivenessDetector INSTANCE = new LivenessDetector();
  }

  /**
   * 获取全局单例对象
   */
  public static LivenessDetector getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Checks run in a fixed order, and the first failure is reported and ends the call, so nothing
   * is sent until all of them pass. The request is queued, not awaited, so the outcome of the
   * license fetch arrives later through LicenseCallback.
   */
  public void startDetection(Context context, LivenessConfig livenessConfig, DetectCallback callback) {
    try {
      System.loadLibrary("megface");
      System.loadLibrary("faceidlivenessv5");
    }
    catch (Throwable e)
    {
      // This runs before the null-callback check below, so the callback is stored here whatever
      // its value.
      detectionState.callback = callback;
      detectionState.reportStatus(LivenessStatus.DEVICE_NOT_SUPPORT);
      return;
    }

    // With no callback there is nowhere to report, so the call returns without any signal.
    if (callback == null) return;
    detectionState.callback = callback;

    if (context == null) {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "Context"));
      return;
    }
    else {
      // The application context is kept instead of the one passed in, so the static reporter does
      // not hold on to an Activity.
      detectionState.context = context.getApplicationContext();
    }

    if (livenessConfig == null) {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig"));
      return;
    }

    if (TextUtils.isEmpty(livenessConfig.getApiKey())) {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig:apiKey"));
      return;
    }

    if (TextUtils.isEmpty(livenessConfig.getBizToken())) {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig:bizToken"));
      return;
    }

    if (TextUtils.isEmpty(livenessConfig.getHost())) {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig:host"));
      return;
    }
    if(TextUtils.isEmpty(livenessConfig.getModelPath()))
    {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig:modelPath"));
      return;
    }

    // When verifyLicense fails, the else branch reports the same modelPath parameter error as an
    // empty modelPath does.
    if(LivenessUtil.verifyLicense(detectionState.context,livenessConfig.getModelPath(),null))
    {

      boolean isDeviceSupport = isDeviceSupport(detectionState.context);
      if (!isDeviceSupport) {
        detectionState.reportStatus(LivenessStatus.DEVICE_NOT_SUPPORT);
        return;
      }

      boolean isCameraPermissionsReady = isCameraPermissionsReady(detectionState.context);
      if (!isCameraPermissionsReady) {
        detectionState.reportStatus(LivenessStatus.NO_CAMERA_PERMISSION);
        return;
      }

      boolean isNetworkEnable = isNetworkEnable(detectionState.context);
      if (!isNetworkEnable) {
        detectionState.reportStatus(LivenessStatus.NETWORK_ERROR);
        return;
      }

      ProjectConfig.tokenName = "faceid_token_v5";

      // startTime and endTime bracket the license path setup and the time-left lookup.
      detectionState.startTime = System.currentTimeMillis();
      MegAuth.nativeSetLicencePath(getContextPath(detectionState.context));
      // An update is asked for only when no license time is left. A time-left of 0 or less sets
      // isNeedUpdate, which is sent as is_update_license 1.
      boolean isNeedUpdate = LivenessUtil.getLicenseTimeLeft(detectionState.context) > 0 ? false :
          true;
      detectionState.endTime = System.currentTimeMillis();
      String authMsg = MegAuth.nativeGetContext(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A");

      String keyStr = "";
      try {
        // A new 128-bit AES key is generated on each call and Base64-encoded. The same keyStr is
        // sent as "key" and handed to LicenseCallback, which ties the reply to this request. If
        // AES is unavailable, keyStr keeps its initial value.
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        SecretKey key = kgen.generateKey();
        byte[] b = key.getEncoded();
        keyStr = LivenessUtil.encodeBase64(b);
      }
      catch (NoSuchAlgorithmException ex) {
        ex.printStackTrace();
      }

      // request_info stays null if any JSON put throws, and the branch below then reports
      // request_data_is_null instead of sending.
      String request_info = null;
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("biz_token", livenessConfig.getBizToken());
        jsonObject.put("auth_msg", authMsg);
        jsonObject.put("apk_signature", LivenessUtil.getApkSignature(detectionState.context,
            detectionState.context.getPackageName()));
        Logger.log("mfxtest", "mfxtest signature="+LivenessUtil.getApkSignature(detectionState.context,
            detectionState.context.getPackageName()));
        jsonObject.put("version", "MegLiveStill 5.0.4A");
        jsonObject.put("bundle_id", detectionState.context.getPackageName());
        jsonObject.put("key", keyStr);
        jsonObject.put("is_update_license", isNeedUpdate ? 1 :0);
        jsonObject.put("os", "android");
        JSONObject modelJsonObject = new JSONObject();
        modelJsonObject.put("model", Build.MODEL);
        modelJsonObject.put("version", Build.VERSION.RELEASE);
        // Device model and OS release are nested under "model" as a JSON string, not as an object.
        jsonObject.put("model", modelJsonObject.toString());
        if (!TextUtils.isEmpty(livenessConfig.getLanguage())) {
          jsonObject.put("language", livenessConfig.getLanguage());
        }
        // The whole JSON is serialized, passed through MegDelta.encodeDelta, then Base64-encoded
        // without line breaks so it travels as a single form parameter.
        request_info = Base64.encodeToString(MegDelta.encodeDelta(jsonObject.toString().getBytes()),
            Base64.NO_WRAP);
      }
      catch (JSONException exception) {
      }

      if (request_info != null) {
        NetworkClient networkClient = NetworkClient.getInstance();
        Context appContext = detectionState.context;
        String host = livenessConfig.getHost();
        String bizToken = livenessConfig.getBizToken();
        LicenseCallback licenseCallback = new LicenseCallback(detectionState, keyStr, livenessConfig);

        HashMap<String, String> params = new HashMap<>();
        if (bizToken != null) {
          params.put("biz_token", bizToken);
        }
        params.put("data", request_info);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new UserAgentProvider(appContext).getUserAgent());

        // The path is appended straight to host, with no handling of a trailing slash.
        String url = host + "/faceid/v5/sdk/internal/get_license_and_config";
        // POST request, 2000 ms timeout, no retries
        Request<String> request = new LicenseRequest(networkClient, 1, url,
            new LicenseResponseListener(networkClient, licenseCallback),
            new LicenseErrorListener(networkClient, licenseCallback), params, headers);
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));

        RequestQueue requestQueue;
        // The Volley queue is a static on NetworkClient and is created lazily under the class
        // lock, so concurrent calls share one queue.
        synchronized (NetworkClient.class) {
          if (NetworkClient.requestQueue == null) {
            NetworkClient.requestQueue = Volley.newRequestQueue(appContext);
          }
          requestQueue = NetworkClient.requestQueue;
        }
        requestQueue.add(request);
      }
      else {
        detectionState.reportError(1002,
            String.format("ILLEGAL_PARAMETER:{%s}", "request_data_is_null"));
      }
    }
    else
    {
      detectionState.reportError(1002,
              String.format("ILLEGAL_PARAMETER:{%s}", "MegLiveDetectConfig:modelPath"));
    }
  }



  /**
   * 获取设备支持状态
   *
   * @return true 有摄像头且系统版本不低于 API 18，false 不支持
   */
  private static boolean isDeviceSupport(Context context)
  {
    PackageManager pm = context.getPackageManager();
    // Either the general camera feature or the front camera feature is enough.
    boolean isFeatureSupport = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    // android 4.3
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) isFeatureSupport = false;

    return isFeatureSupport;
  }

  private static boolean isCameraPermissionsReady(Context context)
  {
    boolean isCameraPermissionReady = true;
    // From API 23 the runtime grant is checked. Earlier versions grant permissions at install, so
    // the grant recorded by PackageManager for this package is checked instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context.checkSelfPermission(
              Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        isCameraPermissionReady = false;
      }
    }
    else {
      PackageManager pm = context.getPackageManager();
      isCameraPermissionReady = (pm.checkPermission(Manifest.permission.CAMERA,context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }
    return isCameraPermissionReady;
  }
  /**
   * 获取网络状态
   *
   * @return true 有网络，false 无网络
   */
  private static boolean isNetworkEnable(Context context)
  {
    // Only code 0 counts as offline. Wi-Fi (1), mobile (2) and airplane mode (3) all pass this
    // check.
    int netWorkStatus = getConnectStatus(context);
    return (netWorkStatus != 0);
  }

  /**
   * 获取网络可用方式
   */
  private static int getConnectStatus(Context mContext) {
    // Returns 1 for connected Wi-Fi, 2 for connected mobile and 3 when airplane mode is on. It
    // returns 0 otherwise, including when a network of any other type is connected.
    ConnectivityManager conn = ((ConnectivityManager)mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo net = conn.getActiveNetworkInfo();
    String airplaneMode = Settings.System.getString(mContext.getContentResolver(),
        Settings.System.AIRPLANE_MODE_ON);
    int status = 0;
    // Airplane mode is checked first, so it wins even while a network is connected. For example,
    // Wi-Fi switched on during airplane mode gives 3.
    if ((airplaneMode != null) && (airplaneMode.equalsIgnoreCase("1")))
      status = -1;
    else if ((net != null) && (net.isConnected()))
      status = 1;
    else {
      status = 0;
    }
    int retNetworkcode = 0;
    switch (status) {
      case 1:
        // The active network is fetched again instead of reusing net. If it is null by now, the
        // result stays 0.
        NetworkInfo netInfo = ((ConnectivityManager)mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        if (netInfo != null) {
          int type = netInfo.getType();
          NetworkInfo.State state = netInfo.getState();
          if ((type == ConnectivityManager.TYPE_WIFI) && (state == NetworkInfo.State.CONNECTED))
            retNetworkcode = 1;
          else if ((type == ConnectivityManager.TYPE_MOBILE) && (state == NetworkInfo.State.CONNECTED))
            retNetworkcode = 2;
          else
            retNetworkcode = 0;
        }
        break;
      case 0:
        retNetworkcode = 0;
        break;
      case -1:
        retNetworkcode = 3;
    }

    return retNetworkcode;
  }


  /**
   * Builds the path of tmp_data inside the app's private files directory, which MegAuth is given
   * as the license location. A null context yields an empty string.
   */
  private String getContextPath(Context context) {
    String sdcardPath = "";
    if (context == null) return sdcardPath;
    File file = new File(context.getFilesDir(), "tmp_data");
    sdcardPath = file.getAbsolutePath();
    return sdcardPath;
  }
}
