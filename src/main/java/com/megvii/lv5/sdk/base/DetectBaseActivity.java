/*
 * Base screen for a liveness detection run. In onCreate it locks portrait, raises brightness, sets
 * the layout and immersive mode, fills the shared screen metrics in DensityUtil once per process,
 * and resolves themed colors, sizes and icons into fields. It then takes the shared Reporter,
 * obtains the presenter from createDetector and calls prepare. On failure it reports
 * LIVENESS_FAILURE and finishes; on success it calls initData, initViews and begin in that order.
 * Subclasses supply the layout, the presenter and the two init steps, and can read the resolved
 * fields and getPromptText while doing so.
 */
package com.megvii.lv5.sdk.base;

import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.state.Reporter;
import sdk.liveness.internal.detect.util.ActivityHelper;
import sdk.liveness.internal.detect.util.DensityUtil;
import sdk.liveness.internal.detect.util.LivenessStatus;
import sdk.liveness.internal.detect.util.Logger;
import sdk.liveness.internal.detect.util.ResourceUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.megvii.lv5.sdk.R;

/**
 * P is the presenter type returned by createDetector and exposed by getDetector.
 */
public abstract class DetectBaseActivity<P extends DetectPresenter> extends Activity implements DetectHost
{
    public int lastFocusState;
    /**
     * Set in onCreate from createDetector, so it is null before then.
     */
    private P detector;
    public ActivityHelper helper;
    /**
     * Assigned in onCreate before the detector is created, so it can be used from initData onward.
     */
    public Reporter detectState;
    /**
     * 报警框
     */
    public AlertDialog alertDialog;
    public AudioManager audioManager;

    /**
     * Called once in onCreate after resources are resolved. The result must not be null, because
     * prepare is called on it directly.
     */
    public abstract P createDetector();

    /**
     * 第一步 初始化检测SDK
     */
    public abstract void initData();
    /**
     * Runs after initData and before detector.begin, so the views exist when detection starts.
     */
    public abstract void initViews();

    /**
     * Passed to setContentView in onCreate, before any view setup.
     */
    public abstract int getLayoutId();

    public P getDetector()
    {
        return detector;
    }


    /**
     * These color fields hold color resource ids found by ResourceUtil, not ARGB values. They must
     * go through getResources().getColor, as initColors does for the two backgrounds.
     */
    public int contourLineColor;
    public int failContourLineColor;
    public int flashContourLineColor;
    public int progressBarColor;
    public int flashProgressBarColor;
    public int loadingLineColor;
    public int flashRemindTextColor;
    public int normalRemindTextColor;
    public int failedRemindTextColor;
    public int actionRemindTextColor;
    public int loadingTextColor;
    public Bitmap backgroundBitmap1;
    public Bitmap backgroundBitmap2;
    public int backgroundColor1;
    public int backgroundColor2;
    public int verticalRemindColor;
    public int normalContourLineColor;
    public int beforeLookMirrorRemindTextColor;
    public int actionTimeTextColor;
    public int remindTextSize;
    public int actionRemindTextSize;
    public int loadingTextSize;
    public int verticalRemindTextSize;
    public int actionTimeTextSize;


    // logo
    public int logoIconRes;
    /**
     * Like logoIconRes, closeRes and closeWhiteRes, this is a drawable resource id looked up by
     * name in initColors.
     */
    public int verticalRemindRes;
    // Close
    public int closeRes;
    // Close-white
    public int closeWhiteRes;

    /**
     * Maps a detector prompt code to display text. Each key string names a resource that
     * ResourceUtil resolves to a string id. Codes 2, 3 and 4 share the right-pose prompt, and 15
     * yields a single space. Code 0, negative codes and any code above 16 fall back to the
     * frontal-face prompt, like code 1.
     */
    public String getPromptText(int promptCode) {
        String remindStr = "";
        if (1 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptFrontalFace_text)));
        }
        else if (2 == promptCode
                || 3 == promptCode
                || 4 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptRightPose_text)));
        }
        else if (5 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptFaceErea_text)));
        }
        else if (6 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptBrighter_text)));
        }
        else if (7 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptDarker_text)));
        }
        else if (8 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptCloser_text)));
        }
        else if (9 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptFurther_text)));
        }
        else if (10 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptNoBacklighting_text)));
        }
        else if (11 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptFrontalFaceInBoundingBox_text)));
        }
        else if (12 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptNoEyesOcclusion_text)));
        }
        else if (13 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptNoMouthOcclusion_text)));
        }
        else if (14 == promptCode) {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptStayStill_text)));
        }
        else if(15 == promptCode){
            remindStr = " ";
        }
        else if(16 == promptCode){
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_livenessHomePromptMultiplayerText)));
        }
        else {
            remindStr = getResources().getString(
                    ResourceUtil.from(this).getStringId(getString(R.string.key_liveness_home_promptFrontalFace_text)));
        }
        return remindStr;
    }

    /**
     * Each value is found by reading a key string and asking ResourceUtil for the resource it
     * names. This runs before createDetector and initViews, so both can read the fields.
     */
    private void initColors() {
        LivenessUtil.setProgressFailureColor(
                getResources().getColor(R.color.megvii_liveness_progress_failure));

        contourLineColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_contour_line_color));
        failContourLineColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_fail_contour_line_color));
        flashContourLineColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_flash_contour_line_color));
        progressBarColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_progressbar_color));
        flashProgressBarColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_flash_progressbar_color));
        loadingLineColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_loading_line_color));
        flashRemindTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_flash_remind_text_color));
        normalRemindTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_normal_remind_text_color));
        failedRemindTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_failed_remind_text_color));
        actionRemindTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_action_remind_text_color));
        loadingTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_loading_text_color));
        backgroundColor1 = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_background_color1));
        backgroundColor2 = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_background_color2));
        verticalRemindColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_device_vertical_remind_color));
        normalContourLineColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_normal_contour_line_color));
        beforeLookMirrorRemindTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_before_lookmirror_remindtext_color));
        actionTimeTextColor = ResourceUtil.from(this).getColorId(
                getResources().getString(R.string.key_liveness_home_action_time_text_color));

        remindTextSize = ResourceUtil.from(this).getSize(
                getResources().getString(R.string.key_liveness_home_remind_size));
        actionRemindTextSize = ResourceUtil.from(this).getSize(
                getResources().getString(R.string.key_liveness_home_action_remind_size));
        loadingTextSize = ResourceUtil.from(this).getSize(
                getResources().getString(R.string.key_liveness_home_loading_text_size));
        verticalRemindTextSize = ResourceUtil.from(this).getSize(
                getResources().getString(R.string.key_liveness_home_device_vertical_remind_size));
        actionTimeTextSize = ResourceUtil.from(this).getSize(
                getResources().getString(R.string.key_liveness_home_action_time_text_size));

        logoIconRes = ResourceUtil.from(this).getResourceId(
                getResources().getString(R.string.key_liveness_logo_icon));
        verticalRemindRes = ResourceUtil.from(this).getResourceId(
                getResources().getString(R.string.key_liveness_home_vertical_remind));
        closeRes = ResourceUtil.from(this).getResourceId(
                getResources().getString(R.string.key_liveness_home_close));
        closeWhiteRes = ResourceUtil.from(this).getResourceId(
                getResources().getString(R.string.key_liveness_home_close_white));

        // backgroundColor1 and backgroundColor2 are resource ids, so getColor turns them into real
        // colors before the solid bitmaps are built.
        backgroundBitmap1 = LivenessUtil.createColorBitmap(getResources().getColor(backgroundColor1));
        backgroundBitmap2 = LivenessUtil.createColorBitmap(getResources().getColor(backgroundColor2));

    }
    private void initWindowFlags() {
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // A user font scale other than 1 is replaced by 1 in an override configuration, so text
        // sizes ignore the system font setting. At scale 1 nothing is overridden.
        if (newBase.getResources().getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration(newBase.getResources()
                    .getConfiguration());
            newConfig.fontScale = 1;
            applyOverrideConfiguration(newConfig);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout dpCutout = null;
            try {
                WindowInsets windowInsets = this.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    dpCutout = windowInsets.getDisplayCutout();
                }
            } catch (Exception e) {
                String msg = "error:" + e.toString();
            }
            if (dpCutout != null) {
                String msg = "命中挖孔屏,cutout:" + dpCutout.toString();
            }
        }
    }

    /**
     * Order matters: layout and window setup, screen metrics, resources, reporter, then the
     * detector. initData, initViews and begin run only if prepare succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new ActivityHelper(this);

        String msg = "onCreate: screen width="
                + DensityUtil.screenWidth + ",  screen height=" + DensityUtil.screenHeight;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initWindowFlags();

        // 255 maps to 1.0, which is full brightness, and is applied only when the agreement data
        // enables brightness control.
        setScreenBrightness(255);

        setContentView(getLayoutId());


        LivenessUtil.setupWindow(this);
        // API 12 to 18 hide the status and navigation bars; 19 and up keep them hidden (sticky immersive).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }


        /* 获取屏幕属性 */
        if (DensityUtil.contentWidth == 0 || DensityUtil.contentHeight == 0
                || DensityUtil.widthPixels == 0 || DensityUtil.heightPixels == 0
                || DensityUtil.density == 0) {
            // DensityUtil fields are static and computed only while any of them is still 0, so
            // normally once per process, after which later screens reuse them.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            DisplayMetrics displayMetricsContainNav = new DisplayMetrics();

            // Real metrics include the navigation bar area, unlike the getDisplayMetrics values
            // used for screenWidth and screenHeight.
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetricsContainNav);
            DensityUtil.widthPixels = displayMetricsContainNav.widthPixels;
            DensityUtil.heightPixels = displayMetricsContainNav.heightPixels;
            DensityUtil.density = displayMetrics.density;

            // 35 dp converted to pixels; at density 3.0 this is 105 px.
            DensityUtil.notificationBarHeight = (int) (35 * DensityUtil.density); // 通知栏高度
            Logger.logDebug("screen", "mNotificationBarHeight ="
                    + DensityUtil.notificationBarHeight);
            Logger.logDebug("screen", "mWidth =" + DensityUtil.widthPixels);
            Logger.logDebug("screen", "mHeight =" + DensityUtil.heightPixels);

            /**
             * 获取屏幕的宽高（不含虚拟按键高度）
             */
            DensityUtil.screenWidth = displayMetrics.widthPixels;
            DensityUtil.screenHeight = displayMetrics.heightPixels;
            Logger.logDebug("screen", "mScreenWidth =" + DensityUtil.screenWidth);
            Logger.logDebug("screen", "mScreenHeight =" + DensityUtil.screenHeight);

            // The content area subtracts 30 dp from each side horizontally and 50 dp plus 40 dp
            // vertically. For a 1080 x 2340 real display at density 3.0 this gives 900 x 2070.
            DensityUtil.contentWidth = DensityUtil.widthPixels - 30 * DensityUtil.density - 30 * DensityUtil.density;
            DensityUtil.contentHeight = DensityUtil.heightPixels - 50 * DensityUtil.density - 40 * DensityUtil.density;
        }
        // 数据初始化
        initColors();

        detectState = Reporter.EventReporter.INSTANCE;

        detector = createDetector();
        // If prepare fails, the failure is reported with empty detail strings and the screen
        // closes before initData, initViews or begin can run.
        if(!detector.prepare(this))
        {
            detectState.reportStatusDetail(LivenessStatus.LIVENESS_FAILURE,"","");
            this.finish();
            return;
        }

        // 数据初始化
        initData();
        // UI视图初始化
        initViews();

        // Detection starts only after data and views are set up.
        detector.begin();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // -1 hands brightness back to the system default once the screen is gone.
        setScreenBrightness(-1);
    }
    /**
     * Does nothing unless screenBrightnessMode is 1. -1 maps to -1f, the window default. Other
     * values are divided by 255 to fall in 0..1, and values at or below 0 are first raised to 1,
     * so 0 gives about 0.004.
     */
    private void setScreenBrightness(int bright){
        if (LivenessUtil.getAgreementData(this).screenBrightnessMode == 1) {
            Window localWindow = getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            localLayoutParams.screenBrightness = bright == -1 ? -1f : ((bright <= 0 ? 1 : bright ) / 255f);
            localWindow.setAttributes(localLayoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Returns the application context, not this activity; use getActivity where an Activity is
     * required.
     */
    @Override
    public Context getContext(){
        return getApplicationContext();
    }


}
