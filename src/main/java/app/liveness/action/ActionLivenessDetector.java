package app.liveness.action;

import sdk.liveness.common.base.support.util.LivenessUtil;
import app.liveness.core.base.audio.SoundPlayer;
import app.liveness.core.sdk.camera.CameraController;
import app.liveness.core.sdk.camera.CameraHelper;
import app.liveness.core.sdk.config.ActionParams;
import liveness.core.sdk.impl.data.AgreementData;
import app.liveness.core.sdk.config.DetectParams;
import app.liveness.core.sdk.config.ThresholdParams;
import app.liveness.core.sdk.detect.DetectView;
import app.liveness.core.sdk.engine.LivenessEngine;
import app.liveness.core.sdk.media.record.RecordingState;
import app.liveness.core.sdk.media.record.RecordingTask;
import app.liveness.core.sdk.media.record.VideoRecorder;
import sdk.liveness.internal.detect.network.NetworkClient;
import liveness.core.sdk.impl.network.ResponseCallback;
import app.liveness.core.sdk.server.ServerConfig;
import app.liveness.core.sdk.track.TrackEvent;
import app.liveness.core.sdk.util.BoundedList;
import sdk.liveness.internal.detect.util.Logger;
import app.liveness.core.sdk.util.OrientationSensor;
import liveness.core.sdk.impl.util.TrackReporter;
import app.liveness.core.sdk.view.PreviewView;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.megvii.lv5.lib.jni.MegActionLiveDetector;
import com.megvii.lv5.sdk.base.DetectPresenter;
import com.megvii.lv5.sdk.detect.action.ActionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import liveness.core.sdk.model.result.ActionLivenessResult;
import liveness.core.sdk.model.result.ResultFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLivenessDetector
    extends DetectPresenter<DetectView, ActionDetector>
    implements CameraHelper.CameraListener, PreviewView.StateListener, CameraHelper.PictureListener {
  /**
   * 视频流检测线程
   */
  public DetectThread detectThread;
  public OrientationSensor orientationListener;
  public LinkedList<byte[]> imageBuffer;
  public DetectParams detectParams;

  public VideoRecorder wbRecorder;
  public VideoRecorder recorder;

  public volatile int currentStep = -1;
  public int lastStep = -1;
  public int currentIndex = -1;
  public int previousIndex = -1;
  public int lastFailCode = -1;

  public int frameCount = 10;
  public int displayRotation;

  public int livenessLevel = 2;
  public long startTime = 0;
  public long stepStartTime = 0;

  public boolean recordEnabled = true;
  public String videoPath = "";
  public int livenessType;

  public String outputDir = "";
  public Camera.Size previewSize;
  public AgreementData config;

  public Object lock = new Object();
  public int maxRetries = 3;
  public int retryCount = 0;

  public List<ResultFile> resultFiles = new ArrayList<ResultFile>();
  public int frameIndex = 0;

  /**
   * The second half of the finish handshake when a photo is captured. onDetectFinish fires here
   * only if white balance is already done or skipped; otherwise wbListener fires it later.
   */
  @Override public void onPictureTaken(byte[] data) {
    this.e.offer(data);
    synchronized (this){
      pendingFinish = true;
      if (whiteBalanceSkipped){
        i().onDetectFinish(detectResultCode);
      }
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (this.f == null) {
      this.f = data;
    }
    this.d.offer(data);
    if (previewSize == null) {
      previewSize = camera.getParameters().getPreviewSize();
    }
  }

  @Override public void j() {
    super.j();
    LivenessEngine engine = LivenessEngine.INSTANCE;
    engine.stepMode = 0;
    engine.threshold = 0.95F;
    c.previewListener = this;
    i().bindCamera(c, this);

    // Clears images left from an earlier session so they can't be packed with this one's files.
    File dir = new File(i().getContext().getFilesDir(), "megviiImage");
    if (dir.exists()) {
      LivenessUtil.deleteFile(dir);
    }
    dir.mkdirs();
    this.config = LivenessUtil.getAgreementData(i().getContext());
    maxRetries = this.config.uploadRetryCount;
    outputDir = dir.getAbsolutePath();
    detectParams = i().getDetectParams();
    livenessType = detectParams.fileMode;
    imageBuffer = new BoundedList<>(10);
    String videoMessage = "init: getLivenessVideo = " + livenessType;

    String keyMessage = "init: VideoEncryptKey = " + i().getVideoEncryptKey();
    frameCount = detectParams.frameCount;
    int livenessLevel = detectParams.actionLevel;

    String token = detectParams.bizToken;
    h().init(detectParams.actionTimeout, detectParams.actionCount, null,
        LivenessUtil.readFile(i().getConfig().getModelPath()), null, null, null);
    ThresholdParams thresholdParams = detectParams.mirrorThresholds;
    ActionDetector liveDetector = h();
    AgreementData agreement = config;
    // Native calls are made only while the handle is nonzero. e() zeroes it on release, so every
    // later call becomes a no-op.
    if (liveDetector.handle != 0L) {
      // Starts with the mirror thresholds. Entering step 3 swaps in actionThresholds through the
      // same call.
      MegActionLiveDetector.getInstance()
          .nativeSetLiveConfig(liveDetector.handle, 0.5F, thresholdParams.faceQuality,
              thresholdParams.blurThreshold, thresholdParams.pitchThreshold, 0.5F,
              thresholdParams.yawThreshold, thresholdParams.occlusionThreshold,
              thresholdParams.occlusionThreshold, thresholdParams.minBrightness,
              thresholdParams.maxBrightness, thresholdParams.minFaceRatio,
              thresholdParams.maxFaceRatio, thresholdParams.centerOffsetX,
              thresholdParams.centerOffsetY, 0.99F, thresholdParams.integrityThreshold,
              thresholdParams.stabilityThreshold, thresholdParams.stableFrames,
              agreement.detectMode, agreement.antiSpoofEnabled, agreement.antiSpoofThreshold);
    }
    ActionParams actionParams = detectParams.actionParams;
    ActionDetector actionDetector = h();
    if (actionDetector.handle != 0L) {
      MegActionLiveDetector.getInstance()
          .nativeSetActionConfig(actionDetector.handle, actionParams.blinkEnabled,
              actionParams.mouthEnabled, actionParams.shakeEnabled, actionParams.nodEnabled,
              actionParams.faceCheckEnabled, actionParams.occlusionCheckEnabled,
              actionParams.brightnessCheckEnabled, actionParams.blurCheckEnabled);
    }
    if (LivenessUtil.isWhiteBalanceEnabled(i().getContext())) {
      ActionDetector wbDetector = h();
      if (wbDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeEnableWhiteBalance(wbDetector.handle, true);
      }
    }else {
      // With white balance off, nothing will ever set this flag later, so it is set now; otherwise
      // finishing would wait forever.
      whiteBalanceSkipped = true;
    }
    this.livenessLevel = detectParams.sensorLevel;
    orientationListener = new OrientationSensor(i().getContext());
  }

  /**
   * Native detection is reset before it starts, so state from an earlier attempt does not carry
   * over.
   */
  public void startDetect() {
    try {
      Logger.debug("ActionDetect", "startDetect...");
      ActionDetector resetDetector = h();
      if (resetDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeResetActionLiveDetect(resetDetector.handle);
      }
      ActionDetector startDetector = h();
      if (startDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeStartActionLiveDetect(startDetector.handle);
      }
      detectThread = new DetectThread();
      long interval = System.currentTimeMillis();
      // isSensorReady measures its 2 s window in level 2 from this moment.
      startTime = System.currentTimeMillis();
      displayRotation = c.rotation;
      if (detectThread != null) {
        String token = detectParams.bizToken;
        int live_type = detectParams.detectType;
        JSONObject object;
        try {
          object = new JSONObject();
          object.put("type", "track");
          object.put("project", TrackEvent.PROJECT);
          object.put("event_id", UUID.randomUUID().toString());
          object.put("time", System.currentTimeMillis());
          object.put("event", "enter_liveness");
          JSONObject properties = new JSONObject();
          properties.put("liveness", live_type);
          properties.put("biz_token", token);
          properties.put("try_times", 0);
          object.put("properties", properties);
        } catch (JSONException e) {
          e.printStackTrace();
          object = null;
        }
        TrackReporter.report(object);
        detectThread.running = true;
        detectThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Outside step 3 the orientation sensor decides: always in level 1, only during the first 2 s in level 2.
  public static boolean isSensorReady(ActionLivenessDetector detector) {
    int step = detector.currentStep;
    boolean sensorReady = true;
    if (step != 3) {
      int level = detector.livenessLevel;
      if (level == 1 || level == 2 && System.currentTimeMillis() - detector.startTime <= 2000L) {
        sensorReady = detector.orientationListener.isReady();
      }
    }
    return sensorReady;
  }

  public void stopDetect() {
    try {
      if (detectThread != null) {
        Logger.debug("ActionDetect", "stopDetect...");
        detectThread.running = false;
        detectThread.interrupt();
        detectThread = null;
        ActionDetector stopDetector = h();
        if (stopDetector.handle != 0L) {
          MegActionLiveDetector.getInstance().nativeStopActionLiveDetect(stopDetector.handle);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCameraError() {
    i().setCameraReady(false);
  }

  @Override public void onCameraOpened() {
    i().setCameraReady(true);
  }

  @Override public void onSurfaceDestroyed() {
    i().setCameraReady(false);
  }

  @Override public void onPreviewSizes(ArrayList<Camera.Size> lists) {

  }

  @Override public boolean k() {
    return super.k();
  }


  public void uploadDelta(final String type, final int duration, final String delta, final int result) {
    String resultMessage = "mfxtest autoUpload: detectResult="+result;
    String lengthMessage = "mfxtest autoUpload: delta len ="+delta.length();
    NetworkClient.getInstance().upload(((ServerConfig.Holder) null).config.uploadUrl,
        type, detectParams.bizToken, duration, delta.getBytes(),
        new ResponseCallback() {
          @Override public void onFailure(int statusCode, byte[] response) {
            String str = new String(response);
            String statusMessage = "mfxtest onFailure: statusCode="+statusCode;
            String responseMessage = "mfxtest onFailure: response="+str;
            // Only a negative status or 500 is retried. Any other failure reports false at once.
            if (statusCode < 0 || statusCode == 500) {
              // retryCount is shared by every upload of this instance, and nothing in this class
              // resets it. With maxRetries 3 there are at most four attempts in total.
              if (retryCount++ < maxRetries) {
                uploadDelta(type,duration,delta,result);
              } else {
                applyStatus(ActionLivenessDetector.this, result, false);
              }
            }else {
              applyStatus(ActionLivenessDetector.this, result, false);
            }
          }

          @Override public void onSuccess(String data) {
            String successMessage = "mfxtest onSuccess: response="+data;
            applyStatus(ActionLivenessDetector.this, result, true);
          }
        });
  }

  public String encryptedPath = null;
  public String mirrorVideoPath = null;

  /**
   * Packs every collected file into one encrypted archive, then deletes the loose originals so
   * only the archive stays on disk. If nothing was collected, no archive is made and encryptedPath
   * stays null. An unknown detectType packs with an empty type name.
   */
  public final void finishDetection() {
    if (resultFiles != null && resultFiles.size() > 0) {
      long start = System.currentTimeMillis();
      File file = new File(i().getContext().getFilesDir(), "livenessFile");
      int type = detectParams.detectType;
      String detType = "";
      switch (type) {
        case 1:
          detType = "still";
          break;
        case 2:
          detType = "meglive";
          break;
        case 3:
          detType = "flash";
          break;
        default:
          detType = "";
          break;
      }
      File megFile = LivenessUtil.packFiles(detType, resultFiles, file.getAbsolutePath(), "liveness_file.megvii", i().getVideoEncryptKey());
      encryptedPath = megFile.getAbsolutePath();
      for (ResultFile resultFile : resultFiles) {
        File img = new File(resultFile.getPath());
        if(img.exists()){
          img.delete();
        }
      }
      Logger.debug("RecordFinish", "加密耗时："+(System.currentTimeMillis()-start));
    }
    // Finishing waits for two flags under this object's lock: pendingFinish, set here or once the
    // photo arrives, and whiteBalanceSkipped, set when white balance is off or its recording
    // stops. Whichever arrives second calls onDetectFinish.
    if (config.capturePhoto){
      c.takePicture(this);
    }else {
      synchronized (this){
        pendingFinish = true;
        if (whiteBalanceSkipped){
          i().onDetectFinish(detectResultCode);
        }
      }
    }
  }

  // Polls up to 40 times, 50 ms apart.
  public final boolean waitForPath(String path) {
    // This gives about 2 s in total, 40 × 50 ms. An exception still uses up one attempt, without
    // the sleep.
    int x = 40;
    while (x > 0) {
      try {
        boolean exists = LivenessUtil.isFileReady(path);
        if (exists) {
          return true;
        }
        Thread.sleep(50);
      } catch (Exception e) {
        e.printStackTrace();
      }
      x--;
    }
    return false;
  }

  /**
   * Release order: unregister the sensor, free the native handle under lock and zero it, stop the
   * action recorder, then tear down the base class. Any Throwable is swallowed so teardown never
   * throws.
   */
  @Override public void e() {
    try {
      OrientationSensor sensor = orientationListener;
      if (sensor != null) {
        try {
          if (sensor.sensor != null) {
            SensorManager sensorManager = sensor.sensorManager;
            if (sensorManager != null) {
              sensorManager.unregisterListener(sensor);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      synchronized (lock){
        // Holding the lock while freeing and zeroing the handle keeps anyone synchronized on lock
        // from using a freed handle.
        if (h() != null) {
          ActionDetector detector = h();
          if (detector.handle != 0L) {
            MegActionLiveDetector.getInstance().nativeActionRelease(detector.handle);
            detector.handle = 0L;
          }
          LivenessEngine.INSTANCE.release();
        }
      }
      stopRecording();
      super.e();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public final boolean isVideoEnabled() {
    boolean ret = 
      (livenessType == 1 || livenessType == 3) &&
        !TextUtils.isEmpty(i().getVideoEncryptKey());
    return ret;
  }

  public static boolean shouldSaveVideo(ActionLivenessDetector detector) {
    int type = detector.livenessType;
    return (type == 1 || type == 2) && !TextUtils.isEmpty(detector.i().getVideoEncryptKey());
  }

  /**
   * Returns true only if a recorder was running. The caller relies on this to decide who finishes
   * detection.
   */
  public final boolean stopRecording() {
    try {
      if (recorder != null) {
        Logger.debug("ActionDetect", "stopRecording...");
        videoPath = recorder.outputPath;
        recorder.stop();
        recorder = null;
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Writes only when isVideoEnabled. An action index of 1 to 4 maps to blink, open_mouth, shake or
   * nod; anything else leaves the type empty. A repeated name overwrites the earlier jpg.
   */
  public final void saveFrameImage(byte[] data, int width, int height, String name, int index) {
    if (!isVideoEnabled()) return;
    String path = outputDir + "/" + name + ".jpg";
    String type = "";
    switch (index) {
      case 1:
        type = "blink";
        break;
      case 2:
        type = "open_mouth";
        break;
      case 3:
        type = "shake";
        break;
      case 4:
        type = "nod";
        break;
      default:
        break;
    }

    YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
    FileOutputStream outStream;
    try {
      outStream = new FileOutputStream(path);
      image.compressToJpeg(new Rect(0, 0, width, height), 100, outStream);
      outStream.close();
      ResultFile result = new ResultFile(path, "image", type);
      resultFiles.add(result);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean pendingFinish = false;
  public boolean whiteBalanceSkipped = false;

  public class DetectThread extends Thread {

    public boolean running = false;

    @Override public void run() {
      // Any exception, including the interrupt from stopDetect, ends the thread rather than
      // skipping the frame.
      for (; running; ) {
        try {
          byte[] data = d.take();
          // Frames that arrive before the first preview frame has supplied previewSize are
          // dropped.
          if (previewSize == null) {
            continue;
          }
          ActionLivenessResult detectResult =
              h().detectAction(data, previewSize.width, previewSize.height, displayRotation,
                  isSensorReady(ActionLivenessDetector.this));
          handleDetectResult(ActionLivenessDetector.this, detectResult, data);
        } catch (Exception e) {
          e.printStackTrace();
          break;
        }
      }
    }
  }

  /**
   * Runs on the detect thread for every frame. Steps seen here: 0 is the mirror phase, 7 white
   * balance, 3 the actions and 6 the end. Step-change work runs once, on the first frame of a new
   * step; the per-step work below runs on every frame.
   */
  public static void handleDetectResult(ActionLivenessDetector detector, ActionLivenessResult detectResult,
      byte[] data) {
    if (detectResult == null) {
      return;
    }
    // stepStartTime is nonzero only while the white-balance timer runs. Resetting it to 0 makes
    // onStepTimeout fire just once.
    if (detector.stepStartTime != 0) {
      long timeSpan = System.currentTimeMillis() - detector.stepStartTime;
      long timeout = LivenessUtil.getWhiteBalanceTimeout(detector.i().getContext());
      if (timeSpan > timeout) {
        detector.stepStartTime = 0;
        detector.i().onStepTimeout();
      }
    }
    detector.currentStep = detectResult.step;
    String currentStepMessage = "handleDetectResult: currentStep = " + detector.currentStep;
    boolean changeStep = detector.currentStep != detector.lastStep;
    if (changeStep) {
      String stepMessage = "handleDetectResult: step = " + detector.currentStep;
      detector.i().onStepChanged(detector.currentStep);
      // Leaving step 7 stops its recorder and keeps the file path as mirrorVideoPath.
      if (detector.lastStep == 7) {
        try {
          if (detector.wbRecorder != null) {
            Logger.debug("ActionDetect", "stopRecording...");
            detector.mirrorVideoPath = detector.wbRecorder.outputPath;
            detector.wbRecorder.stop();
            detector.wbRecorder = null;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (detector.currentStep == 0) {
        LivenessEngine engine = LivenessEngine.INSTANCE;
        engine.applyPrimary(engine.primaryValue);
        engine.applySecondary(engine.secondaryValue);
        SoundPlayer.Holder.INSTANCE.play(2, 1.0f);
        engine.setFactor(0.085f);
        detector.i().updateDetectState(detector.currentStep, -1, -1);
        String token = detector.detectParams.bizToken;
        int live_type = detector.detectParams.detectType;
        JSONObject object;
        try {
          object = new JSONObject();
          object.put("type", "track");
          object.put("project", TrackEvent.PROJECT);
          object.put("event_id", UUID.randomUUID().toString());
          object.put("time", System.currentTimeMillis());
          object.put("event", "enter_mirror");
          JSONObject properties = new JSONObject();
          properties.put("liveness", live_type);
          properties.put("biz_token", token);
          properties.put("try_times", 0);
          object.put("properties", properties);
        } catch (JSONException e) {
          e.printStackTrace();
          object = null;
        }
        TrackReporter.report(object);
      } else if (detector.currentStep == 7) {
        detector.stepStartTime = System.currentTimeMillis();
        detector.i().startCountdown(LivenessUtil.getWhiteBalanceTimeout(detector.i().getContext()));
        try {
          VideoRecorder wbRecorder = detector.wbRecorder =
              new VideoRecorder(detector.i().getContext(), "action_wb");
          if (detector.recordEnabled){
            CameraController camera = detector.c;
            new RecordingTask(wbRecorder, detector.wbListener, camera.previewHeight,
                camera.previewWidth);
          }
          detector.wbRecorder.prepare();
          detector.wbRecorder.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (detector.currentStep == 3) {
        // Drops frames buffered before the actions start, so they are not written into the action
        // video.
        detector.imageBuffer.clear();
        ThresholdParams thresholdParams = detector.detectParams.actionThresholds;
        ActionDetector liveDetector = detector.h();
        AgreementData agreement = detector.config;
        if (liveDetector.handle != 0L) {
          MegActionLiveDetector.getInstance()
              .nativeSetLiveConfig(liveDetector.handle, 0.5F, thresholdParams.faceQuality,
                  thresholdParams.blurThreshold, thresholdParams.pitchThreshold, 0.5F,
                  thresholdParams.yawThreshold, thresholdParams.occlusionThreshold,
                  thresholdParams.occlusionThreshold, thresholdParams.minBrightness,
                  thresholdParams.maxBrightness, thresholdParams.minFaceRatio,
                  thresholdParams.maxFaceRatio, thresholdParams.centerOffsetX,
                  thresholdParams.centerOffsetY, 0.99F, thresholdParams.integrityThreshold,
                  thresholdParams.stabilityThreshold, thresholdParams.stableFrames,
                  agreement.detectMode, agreement.antiSpoofEnabled, agreement.antiSpoofThreshold);
        }
        try {
          Logger.debug("ActionDetect", "startRecording...");
          VideoRecorder actionRecorder = new VideoRecorder(detector.i().getContext(), null);
          detector.recorder = actionRecorder;
          if (detector.recordEnabled) {
            new RecordingTask(actionRecorder, detector.recordingListener, detector.f(), detector.g());
          }
          detector.recorder.prepare();
          detector.recorder.start();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        String token = detector.detectParams.bizToken;
        int live_type = detector.detectParams.detectType;
        JSONObject object;
        try {
          object = new JSONObject();
          object.put("type", "track");
          object.put("project", TrackEvent.PROJECT);
          object.put("event_id", UUID.randomUUID().toString());
          object.put("time", System.currentTimeMillis());
          object.put("event", "pass_mirror");
          JSONObject properties = new JSONObject();
          properties.put("liveness", live_type);
          properties.put("biz_token", token);
          properties.put("try_times", 0);
          object.put("properties", properties);
        } catch (JSONException e1) {
          e1.printStackTrace();
          object = null;
        }
        TrackReporter.report(object);
      } else if (detector.currentStep == 6) {
        // (360 - rotation) % 360 undoes the display rotation. For example, 90 gives 270, and 0
        // gives 0 rather than 360.
        byte[] rda = LivenessUtil.rotateYuv(data, detector.g(), detector.f(),
            (360 - detector.displayRotation) % 360);
        detector.imageBuffer.add(rda);
        detector.saveFrameImage(data, detector.g(), detector.f(),
            "image_" + detector.previousIndex, detector.currentIndex);
        detector.i().onActionsCompleted();
        detector.detectResultCode = detectResult.detectFailedType;
        String deltaMessage = "packageDelta: detectResult="+detectResult;
        JSONObject livenessObject;
        // On success the frames still buffered are flushed into the action recorder before it is
        // stopped below.
        if (detector.detectResultCode == 0) {
          LivenessEngine engine = LivenessEngine.INSTANCE;
          engine.applySecondary(engine.secondaryValue);
          SoundPlayer.Holder.INSTANCE.play(3, 1.0f);
          engine.setFactor(0.085f);
          detector.i().updateDetectState(detector.currentStep, -1, detectResult.detectFailedType);
          VideoRecorder actionRecorder = detector.recorder;
          if (actionRecorder != null) {
            actionRecorder.writeFrames(detector.imageBuffer);
            detector.imageBuffer.clear();
          }
          int index = detector.currentIndex;
          int prevIndex = detector.previousIndex;
          String token = detector.detectParams.bizToken;
          JSONObject actionObject;
          try {
            actionObject = new JSONObject();
            actionObject.put("event_id", UUID.randomUUID().toString());
            actionObject.put("type", "track");
            actionObject.put("project", TrackEvent.PROJECT);
            actionObject.put("time", System.currentTimeMillis());
            actionObject.put("event", TrackEvent.buildActionEvent("pass", index, prevIndex + 1));
            JSONObject properties = new JSONObject();
            properties.put("biz_token", token);
            properties.put("liveness", 2);
            properties.put("try_times", 0);
            actionObject.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            actionObject = null;
          }
          TrackReporter.report(actionObject);

          String bizToken = detector.detectParams.bizToken;
          int live_type = detector.detectParams.detectType;
          try {
            livenessObject = new JSONObject();
            livenessObject.put("type", "track");
            livenessObject.put("project", TrackEvent.PROJECT);
            livenessObject.put("event_id", UUID.randomUUID().toString());
            livenessObject.put("time", System.currentTimeMillis());
            livenessObject.put("event", "pass_liveness");
            JSONObject properties = new JSONObject();
            properties.put("liveness", live_type);
            properties.put("biz_token", bizToken);
            properties.put("try_times", 0);
            livenessObject.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            livenessObject = null;
          }
        } else {
          String[] failNames = TrackEvent.FAIL_NAMES;
          // The result code indexes FAIL_NAMES, so every nonzero code must be a valid index into
          // that array.
          String failType = "fail:" + failNames[detector.detectResultCode];
          int index = detector.currentIndex;
          int prevIndex = detector.previousIndex;
          String token = detector.detectParams.bizToken;
          JSONObject actionObject;
          try {
            actionObject = new JSONObject();
            actionObject.put("event_id", UUID.randomUUID().toString());
            actionObject.put("type", "track");
            actionObject.put("project", TrackEvent.PROJECT);
            actionObject.put("time", System.currentTimeMillis());
            actionObject.put("event", TrackEvent.buildActionEvent(failType, index, prevIndex + 1));
            JSONObject properties = new JSONObject();
            properties.put("biz_token", token);
            properties.put("liveness", 2);
            properties.put("try_times", 0);
            actionObject.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            actionObject = null;
          }
          TrackReporter.report(actionObject);

          failType = "fail_liveness:" + failNames[detector.detectResultCode];
          String bizToken = detector.detectParams.bizToken;
          int live_type = detector.detectParams.detectType;
          try {
            livenessObject = new JSONObject();
            livenessObject.put("type", "track");
            livenessObject.put("project", TrackEvent.PROJECT);
            livenessObject.put("event_id", UUID.randomUUID().toString());
            livenessObject.put("time", System.currentTimeMillis());
            livenessObject.put("event", failType);
            JSONObject properties = new JSONObject();
            properties.put("liveness", live_type);
            properties.put("biz_token", bizToken);
            properties.put("try_times", 0);
            livenessObject.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            livenessObject = null;
          }
        }
        TrackReporter.report(livenessObject);
        // Without a running recorder nothing else finishes the flow, so finish here. With one,
        // recordingListener.onStopped calls finishDetection once stopped at step 6.
        if (!detector.stopRecording()) {
          detector.finishDetection();
        }
      }
    }
    detector.lastStep = detector.currentStep;
    // The result's own step: recordingListener may already have reset currentStep to -1.
    if (detectResult.step == 6) {
      // Called from the detect thread itself. The interrupt makes the next blocking take throw,
      // which ends the loop.
      detector.stopDetect();
      if (detector.detectResultCode == 0) {
        detector.i().showPrompt(4, 0);
      }
    } else if (detector.currentStep == 7) {
      VideoRecorder wbRecorder = detector.wbRecorder;
      if (wbRecorder != null) {
        byte[] rda = LivenessUtil.rotateYuv(data, detector.g(), detector.f(),
            (360 - detector.displayRotation) % 360);
        wbRecorder.writeFrame(rda);
      }
      // Every frame past the white-balance duration repeats the native disable call.
      detector.c.setFrameCount(++detector.frameIndex);
      long wbDuration = LivenessUtil.getWhiteBalanceDuration(detector.i().getContext());
      long timeSpan = System.currentTimeMillis() - detector.stepStartTime;
      if (timeSpan > wbDuration) {
        ActionDetector wbDetector = detector.h();
        if (wbDetector.handle != 0L) {
          MegActionLiveDetector.getInstance().nativeEnableWhiteBalance(wbDetector.handle, false);
        }
      }
    } else if (detector.currentStep == 3) {
      byte[] rda = LivenessUtil.rotateYuv(data, detector.g(), detector.f(),
          (360 - detector.displayRotation) % 360);
      detector.imageBuffer.add(rda);
      int index = detectResult.currentIndex;
      int prevIndex = detectResult.currentType;
      // currentIndex holds the action type and previousIndex the action's position. The names are
      // swapped relative to what they store, as set at the end of this block. Positions go into
      // events 1-based, so position 0 is reported as 1.
      if (index != detector.previousIndex) {
        // -1 means no action has started yet, so the first action has nothing to close out.
        if (detector.currentIndex != -1) {
          VideoRecorder actionRecorder = detector.recorder;
          if (actionRecorder != null) {
            actionRecorder.writeFrames(detector.imageBuffer);
            detector.imageBuffer.clear();
          }
          detector.saveFrameImage(data, detector.g(), detector.f(),
              "image_" + detector.previousIndex, detector.currentIndex);
          int lastType = detector.currentIndex;
          int lastIndex = detector.previousIndex;
          String token1 = detector.detectParams.bizToken;
          JSONObject object;
          try {
            object = new JSONObject();
            object.put("event_id", UUID.randomUUID().toString());
            object.put("type", "track");
            object.put("project", TrackEvent.PROJECT);
            object.put("time", System.currentTimeMillis());
            object.put("event", TrackEvent.buildActionEvent("pass", lastType, lastIndex + 1));
            JSONObject properties = new JSONObject();
            properties.put("biz_token", token1);
            properties.put("liveness", 2);
            properties.put("try_times", 0);
            object.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            object = null;
          }
          TrackReporter.report(object);

        }
        detector.i().onActionChanged(index, prevIndex);
        detector.i().updateDetectState(detector.currentStep, index, -1);
        String token = detector.detectParams.bizToken;
        JSONObject object;
        try {
          object = new JSONObject();
          object.put("event_id", UUID.randomUUID().toString());
          object.put("type", "track");
          object.put("project", TrackEvent.PROJECT);
          object.put("time", System.currentTimeMillis());
          object.put("event", TrackEvent.buildActionEvent("enter", prevIndex, index + 1));
          JSONObject properties = new JSONObject();
          properties.put("biz_token", token);
          properties.put("liveness", 2);
          properties.put("try_times", 0);
          object.put("properties", properties);
        } catch (JSONException e) {
          e.printStackTrace();
          object = null;
        }
        TrackReporter.report(object);

        // Stores the action's type (the result's currentType) in detector.currentIndex and its
        // position (the result's currentIndex) in detector.previousIndex. The pass event and
        // saveFrameImage above read them in that order.
        detector.currentIndex = prevIndex;
        detector.previousIndex = index;
      }
    } else if (detector.currentStep == 0) {
      int code = detectResult.qualityErrorType;
      // Codes 6 and 7 show a prompt only when a(...) returns false. All other codes always prompt.
      if (code == 6 || code == 7) {
        if (!detector.a(code,
            (detector.detectParams.promptMode == 1))) {
          detector.i().showPrompt(2, code);
        }
      } else {
        detector.i().showPrompt(2, code);
      }

      // Codes 1 through 16 except 14 are tracked as mirror failures, indexing MIRROR_FAIL_NAMES up
      // to 16. A code is reported only when it differs from the last one reported, so a run of
      // identical frames yields one event.
      if (0 < code && code <= 16 && code != 14) {
        if (detector.lastFailCode != code) {
          detector.lastFailCode = code;
          String failType = "fail_mirror:" + TrackEvent.MIRROR_FAIL_NAMES[code];
          String token = detector.detectParams.bizToken;
          int live_type = detector.detectParams.detectType;
          JSONObject object;
          try {
            object = new JSONObject();
            object.put("type", "track");
            object.put("project", TrackEvent.PROJECT);
            object.put("event_id", UUID.randomUUID().toString());
            object.put("time", System.currentTimeMillis());
            object.put("event", failType);
            JSONObject properties = new JSONObject();
            properties.put("biz_token", token);
            properties.put("liveness", live_type);
            properties.put("try_times", 0);
            object.put("properties", properties);
          } catch (JSONException e) {
            e.printStackTrace();
            object = null;
          }
          TrackReporter.report(object);

        }
      }
    }
  }

  /**
   * Only result 0 reports the upload outcome. Other results are dropped.
   */
  public static void applyStatus(ActionLivenessDetector detector, int type, boolean success) {
    switch (type) {
      case 0:
        detector.i().onDeltaUploaded(success);
        break;
      default:
        break;
    }
  }

  /**
   * Returns the value it was given.
   */
  public static boolean setWhiteBalanceSkipped(ActionLivenessDetector detector, boolean skipped) {
    detector.whiteBalanceSkipped = skipped;
    return skipped;
  }

  public int detectResultCode = -1;

  public final RecordingState.RecordingListener recordingListener = new RecordingState.RecordingListener() {
    @Override public void onStarted(RecordingState state) {

    }

    @Override public void onStopped(RecordingState state) {

      // The currentStep check makes this finish at most once: it is set to -1 right after
      // finishDetection.
      if (state instanceof RecordingTask && currentStep == 6) {
        // Video and images follow different type sets. Video is saved for types 1 and 2, while
        // frame and best images need type 1 or 3 (isVideoEnabled). Both need a nonempty video
        // encrypt key.
        if (shouldSaveVideo(ActionLivenessDetector.this)) {
          resultFiles.add(new ResultFile(videoPath, "video", ""));
        }
        if(isVideoEnabled()){
          String path = outputDir + "/imagebest.jpg";
          ActionDetector bestDetector = h();
          // With a released handle there is no best image, and null is passed to saveBytes.
          byte[] rda = bestDetector.handle == 0L ? null
              : MegActionLiveDetector.getInstance().nativeActionGetImageBest(bestDetector.handle);
          LivenessUtil.saveBytes(rda, path);
          ResultFile result = new ResultFile(path, "image", "");
          resultFiles.add(result);}

        finishDetection();
        currentStep = -1;
      }
    }

    @Override public void onCancelled(RecordingState state) {

    }
  };

  public final RecordingState.RecordingListener wbListener = new RecordingState.RecordingListener() {

    @Override public void onStarted(RecordingState state) {

    }

    // The other half of the finish handshake. It runs under the same lock as finishDetection and
    // onPictureTaken, so onDetectFinish is called by whichever side completes last.
    @Override public void onStopped(RecordingState state) {
      if (state instanceof RecordingTask) {
        synchronized (ActionLivenessDetector.this){
          setWhiteBalanceSkipped(ActionLivenessDetector.this, true);
          if (pendingFinish){
            i().onDetectFinish(detectResultCode);
          }
        }
      }
    }

    @Override public void onCancelled(RecordingState state) {

    }
  };
}
