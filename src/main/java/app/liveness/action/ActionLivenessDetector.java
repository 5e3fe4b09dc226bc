/*
 * Runs an action-based face liveness check on camera preview frames and gathers the evidence files
 * it produces. Preview callbacks queue frames, and startDetect launches a DetectThread that passes
 * each frame, with preview size, display rotation and orientation-sensor state, to the native
 * action detector. handleDetectResult then reacts to the step each result reports: a
 * quality-prompt phase (0), a white-balance recording phase (7), an action phase (3) and
 * completion (6). Along the way it records video, saves per-action JPEGs and reports JSON track
 * events, and on completion it packs the files with the video encrypt key. The end reaches the
 * view only once both pendingFinish and whiteBalanceSkipped are set, and whichever is set second
 * calls onDetectFinish.
 */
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

/**
 * Fields are shared between the detect thread and camera and recording callbacks. The two finish
 * flags are changed under this instance's monitor, and native handle release runs under lock.
 */
public class ActionLivenessDetector
    extends DetectPresenter<DetectView, ActionDetector>
    implements CameraHelper.CameraListener, PreviewView.StateListener, CameraHelper.PictureListener {
  /**
   * 视频流检测线程
   */
  public DetectThread detectThread;
  /**
   * Read by isSensorReady while the sensor still gates detection; release unregisters it from its
   * SensorManager.
   */
  public OrientationSensor orientationListener;
  /**
   * Rotated frames gathered during the action phase. They are written to recorder at each action
   * change and at a passing completion, then cleared; init creates it as a BoundedList with 10 as
   * its argument.
   */
  public LinkedList<byte[]> imageBuffer;
  public DetectParams detectParams;

  public VideoRecorder wbRecorder;
  public VideoRecorder recorder;

  /**
   * Written by the detect thread and read by recordingListener on whatever thread stops the
   * recorder. It is -1 before the first result and again after completion has been handled.
   */
  public volatile int currentStep = -1;
  /**
   * Step of the previous result; a difference from currentStep runs the step-entry work once per
   * change.
   */
  public int lastStep = -1;
  public int actionType = -1;
  public int actionIndex = -1;
  /**
   * Last quality code reported as a fail_mirror event, kept so a code repeated over many frames is
   * reported once.
   */
  public int lastFailCode = -1;

  public int frameCount = 10;
  /**
   * Captured in startDetect. Frames are rotated by (360 - displayRotation) % 360 before being
   * recorded, so 90 gives 270 and 0 gives 0.
   */
  public int displayRotation;

  /**
   * Selects how long the orientation sensor gates detection (see isSensorReady); init replaces
   * this default.
   */
  public int sensorLevel = 2;
  public long startTime = 0;
  /**
   * Nonzero only from entry into step 7 until its timeout fires; 0 turns the timeout check off.
   */
  public long stepStartTime = 0;

  /**
   * When false, recorders are still prepared and started, but no RecordingTask is built, so
   * recordingListener and wbListener are handed to nothing.
   */
  public boolean recordEnabled = true;
  /**
   * Filled by stopRecording from the recorder's outputPath and added as the video entry when
   * recording stops at completion.
   */
  public String videoPath = "";
  /**
   * Together with a nonempty encrypt key: 1 keeps video and images, 2 video only, 3 images only,
   * any other value neither.
   */
  public int fileMode;

  /**
   * Absolute path of the image folder that init empties and recreates; frame JPEGs and
   * imagebest.jpg go here.
   */
  public String outputDir = "";
  /**
   * Null until the first preview frame arrives; DetectThread drops frames until it is set.
   */
  public Camera.Size previewSize;
  public AgreementData config;

  /**
   * Guards the native handle release in release so it is freed and zeroed once.
   */
  public Object lock = new Object();
  /**
   * Default only; init replaces it with the agreement's uploadRetryCount.
   */
  public int maxRetries = 3;
  /**
   * Counts retries over every uploadDelta call on this instance and is never reset in this class,
   * so retries spent on one upload reduce those left for the next.
   */
  public int retryCount = 0;

  /**
   * Files packed by finishDetection. The files on disk are deleted after packing, but the entries
   * stay in the list.
   */
  public List<ResultFile> resultFiles = new ArrayList<ResultFile>();
  /**
   * Frames written during step 7; each new count is handed to the camera controller.
   */
  public int frameIndex = 0;

  /**
   * Finish path taken when config.capturePhoto made finishDetection request a picture. The photo
   * is queued, then under the monitor pendingFinish is set; the view hears of the end now only if
   * white balance is already done, otherwise wbListener reports it.
   */
  @Override public void onPictureTaken(byte[] data) {
    this.photoQueue.offer(data);
    synchronized (this){
      pendingFinish = true;
      if (whiteBalanceSkipped){
        getView().onDetectFinish(detectResultCode);
      }
    }
  }

  /**
   * Camera callback for each preview frame. The first frame is also kept on its own, every frame
   * is queued for DetectThread, and the preview size is read from the camera once.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (this.firstFrame == null) {
      this.firstFrame = data;
    }
    this.frameQueue.offer(data);
    if (previewSize == null) {
      previewSize = camera.getParameters().getPreviewSize();
    }
  }

  /**
   * Must run before startDetect. It configures the shared engine and camera binding, empties the
   * output folder, loads parameters, creates the native detector and applies its quality and
   * action settings.
   */
  @Override public void init() {
    super.init();
    LivenessEngine engine = LivenessEngine.INSTANCE;
    engine.stepMode = 0;
    engine.threshold = 0.95F;
    cameraController.previewListener = this;
    getView().bindCamera(cameraController, this);

    // Deleting and recreating the folder means it starts each session empty, so no JPEG from an
    // earlier run sits beside the new ones.
    File dir = new File(getView().getContext().getFilesDir(), "megviiImage");
    if (dir.exists()) {
      LivenessUtil.deleteFile(dir);
    }
    dir.mkdirs();
    this.config = LivenessUtil.getAgreementData(getView().getContext());
    maxRetries = this.config.uploadRetryCount;
    outputDir = dir.getAbsolutePath();
    detectParams = getView().getDetectParams();
    fileMode = detectParams.fileMode;
    imageBuffer = new BoundedList<>(10);
    String videoMessage = "init: getLivenessVideo = " + fileMode;

    String keyMessage = "init: VideoEncryptKey = " + getView().getVideoEncryptKey();
    frameCount = detectParams.frameCount;
    int livenessLevel = detectParams.actionLevel;

    String token = detectParams.bizToken;
    // The model file at the config's model path is read and passed as bytes, along with the action
    // timeout and action count.
    getDetector().init(detectParams.actionTimeout, detectParams.actionCount, null,
        LivenessUtil.readFile(getView().getConfig().getModelPath()), null, null, null);
    // Mirror thresholds apply until step 3 begins; handleDetectResult then applies
    // actionThresholds through the same native call.
    ThresholdParams thresholdParams = detectParams.mirrorThresholds;
    ActionDetector liveDetector = getDetector();
    AgreementData agreement = config;
    // Native calls are made only while the handle is nonzero. release() zeroes it, so every
    // later call becomes a no-op.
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
    ActionParams actionParams = detectParams.actionParams;
    ActionDetector actionDetector = getDetector();
    if (actionDetector.handle != 0L) {
      MegActionLiveDetector.getInstance()
          .nativeSetActionConfig(actionDetector.handle, actionParams.blinkEnabled,
              actionParams.mouthEnabled, actionParams.shakeEnabled, actionParams.nodEnabled,
              actionParams.faceCheckEnabled, actionParams.occlusionCheckEnabled,
              actionParams.brightnessCheckEnabled, actionParams.blurCheckEnabled);
    }
    // With white balance on, the native detector is told to use it, and finishing must then wait
    // for the step-7 recording to stop.
    if (LivenessUtil.isWhiteBalanceEnabled(getView().getContext())) {
      ActionDetector wbDetector = getDetector();
      if (wbDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeEnableWhiteBalance(wbDetector.handle, true);
      }
    }else {
      // With white balance off, the finish flag it gates is set at once, so pendingFinish alone
      // triggers onDetectFinish.
      whiteBalanceSkipped = true;
    }
    this.sensorLevel = detectParams.sensorLevel;
    orientationListener = new OrientationSensor(getView().getContext());
  }

  /**
   * Resets and restarts native detection, then starts a new DetectThread after reporting an
   * enter_liveness event. Exceptions are printed and swallowed, so a failed start leaves no thread
   * running.
   */
  public void startDetect() {
    try {
      Logger.debug("ActionDetect", "startDetect...");
      ActionDetector resetDetector = getDetector();
      if (resetDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeResetActionLiveDetect(resetDetector.handle);
      }
      ActionDetector startDetector = getDetector();
      if (startDetector.handle != 0L) {
        MegActionLiveDetector.getInstance().nativeStartActionLiveDetect(startDetector.handle);
      }
      detectThread = new DetectThread();
      long interval = System.currentTimeMillis();
      // Start of the sensor-gating window read by isSensorReady.
      startTime = System.currentTimeMillis();
      // Rotation is fixed here for the whole run; later camera rotation changes are not picked up
      // until the next startDetect.
      displayRotation = cameraController.rotation;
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
        // The event is reported even when building it failed and object is null.
        TrackReporter.report(object);
        // running must be true before start, or run's loop exits at once.
        detectThread.running = true;
        detectThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Outside step 3 the orientation sensor decides: always in level 1, only during the first 2 s in level 2.
  public static boolean isSensorReady(ActionLivenessDetector detector) {
    // Step 3, or any other level, yields true without asking the sensor. For example, level 2 with
    // 2500 ms gone since startTime returns true whatever the sensor says.
    int step = detector.currentStep;
    boolean sensorReady = true;
    if (step != 3) {
      int level = detector.sensorLevel;
      if (level == 1 || level == 2 && System.currentTimeMillis() - detector.startTime <= 2000L) {
        sensorReady = detector.orientationListener.isReady();
      }
    }
    return sensorReady;
  }

  /**
   * Runs only when a thread exists, so a second call does nothing and the native stop is not
   * repeated.
   */
  public void stopDetect() {
    try {
      if (detectThread != null) {
        Logger.debug("ActionDetect", "stopDetect...");
        detectThread.running = false;
        // Clearing running ends the loop at its next check, and the interrupt wakes a thread
        // waiting for a frame; run's catch leaves the loop on any exception.
        detectThread.interrupt();
        detectThread = null;
        ActionDetector stopDetector = getDetector();
        if (stopDetector.handle != 0L) {
          MegActionLiveDetector.getInstance().nativeStopActionLiveDetect(stopDetector.handle);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCameraError() {
    getView().setCameraReady(false);
  }

  @Override public void onCameraOpened() {
    getView().setCameraReady(true);
  }

  @Override public void onSurfaceDestroyed() {
    getView().setCameraReady(false);
  }

  @Override public void onPreviewSizes(ArrayList<Camera.Size> lists) {

  }

  @Override public boolean openCamera() {
    return super.openCamera();
  }


  /**
   * Uploads delta as bytes with the biz token and duration to the configured upload URL. The
   * outcome reaches the view through applyStatus, which acts only when result is 0.
   */
  public void uploadDelta(final String type, final int duration, final String delta, final int result) {
    String resultMessage = "mfxtest autoUpload: detectResult="+result;
    String lengthMessage = "mfxtest autoUpload: delta len ="+delta.length();
    NetworkClient.getInstance().upload(ServerConfig.Holder.config.uploadUrl,
        type, detectParams.bizToken, duration, delta.getBytes(),
        new ResponseCallback() {
          @Override public void onFailure(int statusCode, byte[] response) {
            String str = new String(response);
            String statusMessage = "mfxtest onFailure: statusCode="+statusCode;
            String responseMessage = "mfxtest onFailure: response="+str;
            // Only a negative status or 500 is retried; any other status fails at once. With
            // maxRetries 3 and a shared retryCount of 0, failures one to three retry (count
            // becomes 1, 2, 3) and the fourth reports failure, so at most four attempts.
            if (statusCode < 0 || statusCode == 500) {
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
  public String wbVideoPath = null;

  /**
   * Called when completion has no recorder to stop, or from recordingListener once the recording
   * has stopped. It packs any result files, then either takes a photo or sets the finish flag.
   */
  public final void finishDetection() {
    if (resultFiles != null && resultFiles.size() > 0) {
      long start = System.currentTimeMillis();
      File file = new File(getView().getContext().getFilesDir(), "livenessFile");
      int type = detectParams.detectType;
      String detType = "";
      // Only types 1, 2 and 3 get a name; any other detectType packs with an empty type string.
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
      // All result files go into one encrypted package in the liveness folder under the app files
      // dir, and its path is kept in encryptedPath.
      encryptedPath = LivenessUtil.packFiles(detType, resultFiles, file.getAbsolutePath(), "liveness_file.megvii", getView().getVideoEncryptKey()).getAbsolutePath();
      // Sources are deleted once packed; missing files are skipped.
      for (ResultFile resultFile : resultFiles) {
        File img = new File(resultFile.getPath());
        if(img.exists()){
          img.delete();
        }
      }
      Logger.debug("RecordFinish", "加密耗时："+(System.currentTimeMillis()-start));
    }
    // With capturePhoto, finishing continues in onPictureTaken once the camera delivers the
    // picture.
    if (config.capturePhoto){
      cameraController.takePicture(this);
    }else {
      // Same handshake as onPictureTaken and wbListener: whichever of the two flags is set second
      // calls onDetectFinish.
      synchronized (this){
        pendingFinish = true;
        if (whiteBalanceSkipped){
          getView().onDetectFinish(detectResultCode);
        }
      }
    }
  }

  // Polls up to 40 times, 50 ms apart.
  public final boolean waitForPath(String path) {
    // Returns false after about 2 s if the file never becomes ready. An exception uses up one
    // attempt without sleeping.
    int attempts = 40;
    while (attempts > 0) {
      try {
        if (LivenessUtil.isFileReady(path)) {
          return true;
        }
        Thread.sleep(50);
      } catch (Exception e) {
        e.printStackTrace();
      }
      attempts--;
    }
    return false;
  }

  /**
   * Unregisters the sensor, frees and zeroes the native handle, releases the engine, stops any
   * recording and then the base presenter. Any Throwable is printed and swallowed.
   */
  @Override public void release() {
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
        if (getDetector() != null) {
          ActionDetector detector = getDetector();
          if (detector.handle != 0L) {
            MegActionLiveDetector.getInstance().nativeActionRelease(detector.handle);
            // Zeroing the handle makes every later handle check skip its native call, including
            // those on a detect thread still running.
            detector.handle = 0L;
          }
          LivenessEngine.INSTANCE.release();
        }
      }
      // Stopping here keeps videoPath from this recorder; without a recorder it returns false and
      // nothing else happens.
      stopRecording();
      super.release();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * With fileMode 2, for example, this is false: saveFrameImage returns at once and no best image
   * is written, while the video is still kept.
   */
  public final boolean shouldSaveImages() {
    return (fileMode == 1 || fileMode == 3) &&
        !TextUtils.isEmpty(getView().getVideoEncryptKey());
  }

  public static boolean shouldSaveVideo(ActionLivenessDetector detector) {
    int type = detector.fileMode;
    return (type == 1 || type == 2) && !TextUtils.isEmpty(detector.getView().getVideoEncryptKey());
  }

  /**
   * Returns true only if a recorder existed and stopped without throwing. At completion, true
   * means recordingListener is expected to finish, while false makes the caller call
   * finishDetection itself.
   */
  public final boolean stopRecording() {
    try {
      if (recorder != null) {
        Logger.debug("ActionDetect", "stopRecording...");
        // The path is read before stop so it is known even if stop throws.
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
   * Writes only when shouldSaveImages. An action type of 1 to 4 maps to blink, open_mouth, shake or
   * nod; anything else leaves the type empty. A repeated name overwrites the earlier jpg.
   */
  public final void saveFrameImage(byte[] data, int width, int height, String name, int actionType) {
    if (!shouldSaveImages()) return;
    String path = outputDir + "/" + name + ".jpg";
    String type = "";
    switch (actionType) {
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

    // The buffer is read as an NV21 frame of the given size and the whole frame is compressed at
    // JPEG quality 100.
    YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
    FileOutputStream outStream;
    try {
      outStream = new FileOutputStream(path);
      image.compressToJpeg(new Rect(0, 0, width, height), 100, outStream);
      outStream.close();
      // The file is listed only after a successful write; an IOException leaves resultFiles
      // unchanged.
      resultFiles.add(new ResultFile(path, "image", type));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Finish handshake flags, changed under this instance's monitor apart from init's direct
   * assignment of whiteBalanceSkipped.
   */
  public boolean pendingFinish = false;
  public boolean whiteBalanceSkipped = false;

  /**
   * Consumes queued preview frames one at a time and runs detection and result handling on its own
   * thread.
   */
  public class DetectThread extends Thread {

    public boolean running = false;

    @Override public void run() {
      for (; running; ) {
        try {
          byte[] data = frameQueue.take();
          // A frame taken before previewSize is known is dropped rather than detected with unknown
          // dimensions.
          if (previewSize == null) {
            continue;
          }
          // The sensor state is read per frame, so the orientation gate can change while detection
          // runs.
          ActionLivenessResult detectResult =
              getDetector().detectAction(data, previewSize.width, previewSize.height, displayRotation,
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
   * Runs on the detect thread for each result. It checks the step-7 timeout, does one-time work
   * when the step changes, records lastStep, then does per-frame work for the current step.
   */
  public static void handleDetectResult(ActionLivenessDetector detector, ActionLivenessResult detectResult,
      byte[] data) {
    if (detectResult == null) {
      return;
    }
    // Example: with a 5000 ms timeout and step 7 entered at t, a frame at t+5100 zeroes
    // stepStartTime and fires onStepTimeout once; later frames skip this block.
    if (detector.stepStartTime != 0) {
      long timeSpan = System.currentTimeMillis() - detector.stepStartTime;
      long timeout = LivenessUtil.getWhiteBalanceTimeout(detector.getView().getContext());
      if (timeSpan > timeout) {
        detector.stepStartTime = 0;
        detector.getView().onStepTimeout();
      }
    }
    detector.currentStep = detectResult.step;
    String currentStepMessage = "handleDetectResult: currentStep = " + detector.currentStep;
    // Entry work below runs only on the first result of a new step.
    boolean changeStep = detector.currentStep != detector.lastStep;
    if (changeStep) {
      String stepMessage = "handleDetectResult: step = " + detector.currentStep;
      detector.getView().onStepChanged(detector.currentStep);
      // Leaving step 7 stops its recorder and keeps the file path as wbVideoPath.
      if (detector.lastStep == 7) {
        try {
          if (detector.wbRecorder != null) {
            Logger.debug("ActionDetect", "stopRecording...");
            detector.wbVideoPath = detector.wbRecorder.outputPath;
            detector.wbRecorder.stop();
            detector.wbRecorder = null;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Quality-prompt phase: the engine values are applied, sound 2 plays, the view state is
      // reset with -1 for index and fail type, and enter_mirror is reported.
      if (detector.currentStep == 0) {
        LivenessEngine engine = LivenessEngine.INSTANCE;
        engine.applyPrimary(engine.primaryValue);
        engine.applySecondary(engine.secondaryValue);
        SoundPlayer.Holder.INSTANCE.play(2, 1.0f);
        engine.setFactor(0.085f);
        detector.getView().updateDetectState(detector.currentStep, -1, -1);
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
        // Start time for both the timeout check above and the white-balance duration below.
        detector.stepStartTime = System.currentTimeMillis();
        detector.getView().startCountdown(LivenessUtil.getWhiteBalanceTimeout(detector.getView().getContext()));
        try {
          VideoRecorder wbRecorder = detector.wbRecorder =
              new VideoRecorder(detector.getView().getContext(), "action_wb");
          if (detector.recordEnabled){
            CameraController camera = detector.cameraController;
            // Height is passed before width, as in the action recorder below; the task itself is
            // not kept.
            new RecordingTask(wbRecorder, detector.wbListener, camera.previewHeight,
                camera.previewWidth);
          }
          // prepare and start run even when recordEnabled is false; a failure is printed and
          // wbRecorder may remain set.
          detector.wbRecorder.prepare();
          detector.wbRecorder.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (detector.currentStep == 3) {
        // Frames buffered before this step are dropped so the action video starts at the action
        // phase.
        detector.imageBuffer.clear();
        ThresholdParams thresholdParams = detector.detectParams.actionThresholds;
        ActionDetector liveDetector = detector.getDetector();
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
          // A null name is passed, unlike the step-7 recorder's name.
          VideoRecorder actionRecorder = new VideoRecorder(detector.getView().getContext(), null);
          detector.recorder = actionRecorder;
          if (detector.recordEnabled) {
            new RecordingTask(actionRecorder, detector.recordingListener, detector.getPreviewHeight(), detector.getPreviewWidth());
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
        // Completion: the final frame is buffered and saved as the image of the last action, which
        // never sees an index change in step 3, then the fail type from the result becomes
        // detectResultCode.
        byte[] rotated = LivenessUtil.rotateYuv(data, detector.getPreviewWidth(), detector.getPreviewHeight(),
            (360 - detector.displayRotation) % 360);
        detector.imageBuffer.add(rotated);
        detector.saveFrameImage(data, detector.getPreviewWidth(), detector.getPreviewHeight(),
            "image_" + detector.actionIndex, detector.actionType);
        detector.getView().onActionsCompleted();
        detector.detectResultCode = detectResult.detectFailedType;
        String deltaMessage = "packageDelta: detectResult="+detectResult;
        JSONObject livenessObject;
        // A code of 0 passes: the buffered frames go to the video, and pass events for the last
        // action and for liveness are built.
        if (detector.detectResultCode == 0) {
          LivenessEngine engine = LivenessEngine.INSTANCE;
          engine.applySecondary(engine.secondaryValue);
          SoundPlayer.Holder.INSTANCE.play(3, 1.0f);
          engine.setFactor(0.085f);
          detector.getView().updateDetectState(detector.currentStep, -1, detectResult.detectFailedType);
          VideoRecorder actionRecorder = detector.recorder;
          if (actionRecorder != null) {
            actionRecorder.writeFrames(detector.imageBuffer);
            detector.imageBuffer.clear();
          }
          int type = detector.actionType;
          int index = detector.actionIndex;
          String token = detector.detectParams.bizToken;
          JSONObject actionObject;
          try {
            actionObject = new JSONObject();
            actionObject.put("event_id", UUID.randomUUID().toString());
            actionObject.put("type", "track");
            actionObject.put("project", TrackEvent.PROJECT);
            actionObject.put("time", System.currentTimeMillis());
            actionObject.put("event", TrackEvent.buildActionEvent("pass", type, index + 1));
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
          // The fail code indexes both name tables directly, so code 2 reports fail: plus
          // FAIL_NAMES[2] for the action and fail_liveness: plus the same name for liveness. The
          // buffered frames are not written on failure.
          String[] failNames = TrackEvent.FAIL_NAMES;
          String failType = "fail:" + failNames[detector.detectResultCode];
          int type = detector.actionType;
          int index = detector.actionIndex;
          String token = detector.detectParams.bizToken;
          JSONObject actionObject;
          try {
            actionObject = new JSONObject();
            actionObject.put("event_id", UUID.randomUUID().toString());
            actionObject.put("type", "track");
            actionObject.put("project", TrackEvent.PROJECT);
            actionObject.put("time", System.currentTimeMillis());
            actionObject.put("event", TrackEvent.buildActionEvent(failType, type, index + 1));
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
        // One liveness event, pass or fail, is reported per completion.
        TrackReporter.report(livenessObject);
        // If a recorder was stopped, recordingListener is expected to call finishDetection;
        // without one, finishing happens here.
        if (!detector.stopRecording()) {
          detector.finishDetection();
        }
      }
    }
    // Recorded after the entry work so the next result compares against this step.
    detector.lastStep = detector.currentStep;
    // The result's own step: recordingListener may already have reset currentStep to -1.
    if (detectResult.step == 6) {
      // Running on the detect thread itself, this clears running and interrupts the current
      // thread, so the loop ends after this call returns.
      detector.stopDetect();
      if (detector.detectResultCode == 0) {
        detector.getView().showPrompt(4, 0);
      }
    } else if (detector.currentStep == 7) {
      // Each step-7 frame is rotated and written to the white-balance recording, and the frame
      // count is handed to the camera controller.
      VideoRecorder wbRecorder = detector.wbRecorder;
      if (wbRecorder != null) {
        byte[] rotated = LivenessUtil.rotateYuv(data, detector.getPreviewWidth(), detector.getPreviewHeight(),
            (360 - detector.displayRotation) % 360);
        wbRecorder.writeFrame(rotated);
      }
      detector.cameraController.setFrameCount(++detector.frameIndex);
      long wbDuration = LivenessUtil.getWhiteBalanceDuration(detector.getView().getContext());
      long timeSpan = System.currentTimeMillis() - detector.stepStartTime;
      // Past the duration, white balance is turned off natively on every later step-7 frame. Once
      // the timeout has zeroed stepStartTime, timeSpan is the full clock value, so this always
      // applies.
      if (timeSpan > wbDuration) {
        ActionDetector wbDetector = detector.getDetector();
        if (wbDetector.handle != 0L) {
          MegActionLiveDetector.getInstance().nativeEnableWhiteBalance(wbDetector.handle, false);
        }
      }
    } else if (detector.currentStep == 3) {
      // Every action-phase frame is buffered; the buffer is flushed into the video when the action
      // index changes.
      byte[] rotated = LivenessUtil.rotateYuv(data, detector.getPreviewWidth(), detector.getPreviewHeight(),
          (360 - detector.displayRotation) % 360);
      detector.imageBuffer.add(rotated);
      int index = detectResult.currentIndex;
      int type = detectResult.currentType;
      // actionType holds the action's type and actionIndex its position, as set at the end of this
      // block. Positions go into events 1-based, so position 0 is reported as 1.
      if (index != detector.actionIndex) {
        // Example: the first result brings index 0, type 2, and actionType is -1, so only enter is
        // reported as (enter, 2, 1). When index 1, type 4 arrives, the buffer is flushed, image_0
        // is saved as open_mouth, then (pass, 2, 1) and (enter, 4, 2) are reported.
        if (detector.actionType != -1) {
          VideoRecorder actionRecorder = detector.recorder;
          if (actionRecorder != null) {
            actionRecorder.writeFrames(detector.imageBuffer);
            detector.imageBuffer.clear();
          }
          detector.saveFrameImage(data, detector.getPreviewWidth(), detector.getPreviewHeight(),
              "image_" + detector.actionIndex, detector.actionType);
          int lastType = detector.actionType;
          int lastIndex = detector.actionIndex;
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
        detector.getView().onActionChanged(index, type);
        detector.getView().updateDetectState(detector.currentStep, index, -1);
        String token = detector.detectParams.bizToken;
        JSONObject object;
        try {
          object = new JSONObject();
          object.put("event_id", UUID.randomUUID().toString());
          object.put("type", "track");
          object.put("project", TrackEvent.PROJECT);
          object.put("time", System.currentTimeMillis());
          object.put("event", TrackEvent.buildActionEvent("enter", type, index + 1));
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

        // Stores the action's type (the result's currentType) in detector.actionType and its
        // position (the result's currentIndex) in detector.actionIndex. The pass event and
        // saveFrameImage above read them.
        detector.actionType = type;
        detector.actionIndex = index;
      }
    } else if (detector.currentStep == 0) {
      // The prompt is shown on every step-0 frame, not only when the code changes.
      int code = detectResult.qualityErrorType;
      // Codes 6 and 7 show a prompt only when adjustExposure(...) returns false. All other codes
      // always prompt.
      if (code == 6 || code == 7) {
        if (!detector.adjustExposure(code,
            (detector.detectParams.promptMode == 1))) {
          detector.getView().showPrompt(2, code);
        }
      } else {
        detector.getView().showPrompt(2, code);
      }

      // Codes 1 to 16 except 14 are reported. Codes 0 and 14 do not touch lastFailCode, so 3, 3, 3
      // gives one event, 3, 5, 3 gives three, and 3, 0, 3 gives one.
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
   * Only result 0 reaches the view, with the upload's success flag; any other result is ignored.
   */
  public static void applyStatus(ActionLivenessDetector detector, int result, boolean success) {
    switch (result) {
      case 0:
        detector.getView().onDeltaUploaded(success);
        break;
      default:
        break;
    }
  }

  /**
   * Sets the flag and returns the same value. The shown caller holds the instance monitor, which
   * the finish handshake relies on.
   */
  public static boolean setWhiteBalanceSkipped(ActionLivenessDetector detector, boolean skipped) {
    detector.whiteBalanceSkipped = skipped;
    return skipped;
  }

  /**
   * Stays -1 until completion sets it from the result's fail type; onDetectFinish receives it.
   */
  public int detectResultCode = -1;

  /**
   * Reacts when the action recording stops. It is handed only to the RecordingTask built at step
   * 3.
   */
  public final RecordingState.RecordingListener recordingListener = new RecordingState.RecordingListener() {
    @Override public void onStarted(RecordingState state) {

    }

    @Override public void onStopped(RecordingState state) {

      // The step check keeps a stop outside completion from finishing, and resetting currentStep
      // to -1 below makes a later stop do nothing.
      if (state instanceof RecordingTask && currentStep == 6) {
        // Video and images follow different type sets. Video is saved for types 1 and 2, while
        // frame and best images need type 1 or 3 (shouldSaveImages). Both need a nonempty video
        // encrypt key.
        if (shouldSaveVideo(ActionLivenessDetector.this)) {
          resultFiles.add(new ResultFile(videoPath, "video", ""));
        }
        if(shouldSaveImages()){
          String path = outputDir + "/imagebest.jpg";
          ActionDetector bestDetector = getDetector();
          // After release has zeroed the handle, a null image is passed to saveBytes.
          byte[] bestImage = bestDetector.handle == 0L ? null
              : MegActionLiveDetector.getInstance().nativeActionGetImageBest(bestDetector.handle);
          LivenessUtil.saveBytes(bestImage, path);
          resultFiles.add(new ResultFile(path, "image", ""));}

        // The video and best image are listed before packing, so they go into the package with the
        // frame images.
        finishDetection();
        currentStep = -1;
      }
    }

    @Override public void onCancelled(RecordingState state) {

    }
  };

  /**
   * Reacts when the step-7 recording stops, which happens when the detector leaves step 7. This is
   * the second half of the finish handshake.
   */
  public final RecordingState.RecordingListener wbListener = new RecordingState.RecordingListener() {

    @Override public void onStarted(RecordingState state) {

    }

    @Override public void onStopped(RecordingState state) {
      // The flag is set even if pendingFinish is still false, so a later finish call reports at
      // once.
      if (state instanceof RecordingTask) {
        synchronized (ActionLivenessDetector.this){
          setWhiteBalanceSkipped(ActionLivenessDetector.this, true);
          if (pendingFinish){
            getView().onDetectFinish(detectResultCode);
          }
        }
      }
    }

    @Override public void onCancelled(RecordingState state) {

    }
  };
}
