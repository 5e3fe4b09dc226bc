/*
 * Runs a full-screen landscape camera preview that feeds each NV21 frame to a bank-card recognizer
 * and returns the recognized number and a cropped JPEG of the card to the caller. onCreate copies
 * the license, authorizes the recognizer and lays out the buttons. surfaceCreated opens the
 * camera, and startPreview computes the recognition region once, adds the overlay and starts
 * frames flowing to onPreviewFrame. Each frame updates the overlay's four edge indicators, and the
 * first successful frame stops preview, crops and saves the frame, and finishes with RESULT_OK.
 * The camera and recognizer are shared fields, released in onStop and surfaceDestroyed and
 * recreated on the next surfaceCreated.
 */
package com.elrazo.com.kuairutong;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.etop.BankCard.BankCardAPI;
import com.etop.BankCard.BankCardInfoAPI;
import com.elrazo.com.kuairutong.ocr.DisplayUtils;
import com.elrazo.com.kuairutong.ocr.LicenseFileCopier;
import com.elrazo.com.kuairutong.ocr.LicenseKey;
import com.elrazo.com.kuairutong.ocr.OcrConfig;
import com.elrazo.com.kuairutong.views.BankViewfinderView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The activity is both the surface callback and the preview callback, so surface lifetime drives
 * camera lifetime. Frames reach onPreviewFrame on the thread that opened the camera, which here is
 * the main thread.
 */
public class EtScanCardActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set only by checkAuthorization, and true after ScanStart returned 0; onCreate reads it to
     * skip authorization.
     */
    private boolean licenseValid = false;

    /**
     * Non-null means ScanStart has been called; releaseScanner nulls it so the next
     * checkAuthorization builds a fresh scanner.
     */
    private BankCardAPI cardScanner = null;
    private BankCardInfoAPI cardInfoApi = null;

    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean regionInitialized = false;
    /**
     * Left, top, right, bottom of the recognition area in preview-frame pixels, used both for
     * SetRegion and for cropping the saved image.
     */
    private int roi[] = {0, 0, 0, 0};

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private ImageButton backButton;
    private ImageButton flashButton;
    private int screenWidth,screenHeight;
    /**
     * Full preview frame as ARGB, held until onStop recycles it.
     */
    private Bitmap capturedBitmap;
    private RelativeLayout rootLayout;
    private Vibrator vibrator;//获取系统震动服务
    private String saveDir;
    private OcrConfig cardConfig;

    private BankViewfinderView viewfinderView;

    /**
     * Cleared by captureCard so frames already queued after stopPreview cannot produce a second
     * result or a second finish.
     */
    Boolean scanPending = true;

    /**
     * Must run after setContentView because it looks up views in activity_scan_card; registering
     * the surface callback here is what later triggers surfaceCreated.
     */
    private void initViews(){
        surfaceView = findViewById(R.id.surface_scan);
        rootLayout = findViewById(R.id.rootLayout);
        //设置退出按钮和闪光按钮
        backButton = findViewById(R.id.img_btn_scan_back);
        flashButton = findViewById(R.id.img_btn_scan_flash);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Buttons are sized from screen width: for width 1920, _w is 128, so the back button is
        // 128x128 and the flash button 128x83 (128*69/106 truncated), both 64 px from the left
        // edge.
        int _w = (int)(screenWidth*0.066796875);
        int _h = _w * 1;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_w, _h);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        int buttonMarginLeft =_h/2;
        lp.leftMargin = buttonMarginLeft;
        lp.bottomMargin = (int)(screenHeight*0.15);
        backButton.setLayoutParams(lp);
        _w = (int)(screenWidth*0.066796875);
        _h = _w*69/106;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(_w, _h);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp1.leftMargin = buttonMarginLeft;
        lp1.topMargin = (int)(screenHeight*0.15);
        flashButton.setLayoutParams(lp1);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(EtScanCardActivity.this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a flash feature only a toast is shown and the camera is left untouched.
                boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (!hasFlash){
                    String message = EtScanCardActivity.this.getResources().getString(R.string.errormessage);
                    Toast.makeText(EtScanCardActivity.this, message, Toast.LENGTH_LONG).show();
                }else{
                    if(camera!=null){
                        Camera.Parameters parameter = camera.getParameters();
                        String flashMode = parameter.getFlashMode();
                        // Toggles on the current mode: leaving torch restores exposure
                        // compensation 0, entering torch lowers it to -1, and the button
                        // background is switched before the parameters are applied.
                        if(flashMode.equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)){
                            parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                            parameter.setExposureCompensation(0);
                            flashButton.setBackgroundResource(R.drawable.btn_scan_flsah_off_selector);
                        }else {
                            parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                            parameter.setExposureCompensation(-1);
                            flashButton.setBackgroundResource(R.drawable.btn_scan_flash_selector);
                        }
                        // A rejected parameter set only shows a toast; preview is restarted in
                        // either case.
                        try {
                            camera.setParameters(parameter);
                        } catch (Exception e) {
                            String message = EtScanCardActivity.this.getResources().getString(R.string.errormessage);
                            Toast.makeText(EtScanCardActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        camera.startPreview();
                    }
                }
            }
        });
    }

    /**
     * Clearing the preview callback before stopping keeps frames away from onPreviewFrame once the
     * camera is released; nulling the field lets surfaceCreated open a new one.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Order matters: initSdk copies the license before any authorization, the save directory
     * exists before saveBitmap runs, and requestWindowFeature precedes setContentView as the
     * platform requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化授权key和授权文件
        initSdk();

        // Captured images go to the app's external files directory under weizhangpu; mkdirs runs
        // only when nothing exists at that path.
        saveDir = this.getExternalFilesDir("").getPath() + "/weizhangpu/";
        File dirFile = new File(saveDir);
        if (!dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; when the activity is not yet
        // landscape, authorization waits for surfaceCreated, which calls checkAuthorization
        // itself.
        if (getResources().getConfiguration().orientation == 2 && !licenseValid) {
            checkAuthorization();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置Activity显示时界面常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_card);

        // 获取传来的配置内容
        cardConfig = (OcrConfig) getIntent().getSerializableExtra("idcardConfig");
        // A missing extra falls back to a default config, and its path is then forced to the same
        // sub-folder that saveDir uses.
        if (cardConfig == null) {
            cardConfig = new OcrConfig();
        }
        cardConfig.setPath("/weizhangpu/");

        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Portrait is requested only when the activity is really going away, so a pause for
        // another app keeps landscape.
        if (this.isFinishing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters param = camera.getParameters();
        char[] cardNumRet= new char[30];

        for(int i = 0; i < cardNumRet.length; i++)
        {
            cardNumRet[i] = 0;
        }

        int[] isAlign = {0, 0, 0, 0};

        int[] pRGBData = new int[32000];

        int nRet = cardScanner.ScanStreamNV21(data, param.getPreviewSize().width, param.getPreviewSize().height, isAlign, cardNumRet, pRGBData);

        // The overlay edges update on every frame, recognized or not.
        showAlignment(isAlign);

        // scanPending stops frames delivered after captureCard has stopped preview from producing
        // a second result.
        if (nRet == 0 && scanPending) {
            String picPath = captureCard(data, camera, param, "bankCard.jpeg");
            String[] strBankName = new String[4];
            cardInfoApi.GetCardInfo(cardNumRet,strBankName);
            // String.trim drops the trailing '\0' fillers because they are below space, so 16
            // digits in the 30-char buffer yield a 16-char string.
            char[] charString = String.valueOf(cardNumRet).trim().toCharArray();
            Intent scanBankIntent = new Intent();
            scanBankIntent.putExtra("bankcard",String.valueOf(charString));
            scanBankIntent.putExtra("path",picPath);
            // The caller receives the number under "bankcard" and the saved JPEG path under
            // "path".
            setResult(Activity.RESULT_OK,scanBankIntent);
            finish();

        }
    }

    // 显示四条边的对齐状态
    void showAlignment(int[] isAlign) {
        // isAlign holds left, top, right, bottom in that order; a value of 1 lights the matching
        // line and anything else clears it. Until startPreview creates the overlay, viewfinderView
        // is null and these calls are skipped.
        if (isAlign[0] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setLeftLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setLeftLine(0);
            }
        }

        if (isAlign[1] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setTopLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setTopLine(0);
            }
        }

        if (isAlign[2] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setRightLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setRightLine(0);
            }
        }

        if (isAlign[3] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setBottomLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setBottomLine(0);
            }
        }
    }

    // 停止预览，震动，并把取景框内的画面存为 bitName，返回其路径
    String captureCard(byte[] data, Camera camera, Camera.Parameters param, String bitName) {
        // Stopping preview and clearing scanPending come first so no later frame starts another
        // capture.
        camera.stopPreview();
        scanPending = false;
        //获取系统震动服务
        vibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100L);

        // The frame is converted at full preview size, so roi, being in preview pixels, indexes it
        // directly.
        int[] pixels = nv21ToArgb(data, param.getPreviewSize().width, param.getPreviewSize().height);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = true;
        options.inPurgeable = true;
        capturedBitmap = Bitmap.createBitmap(pixels, param.getPreviewSize().width, param.getPreviewSize().height, Bitmap.Config.ARGB_8888);

        System.out.println("m_ROI:" + roi[0] + " " + roi[1] + " " + roi[2] + " " + roi[3]);
        // Negative left or top is clamped to 0, and the crop size is the absolute difference of
        // opposite edges; the crop must lie inside the frame or Bitmap.createBitmap throws. With
        // the 1280x720 example the crop is 913x576 starting at 183,72.
        if (roi[0] < 0) {
            roi[0] = 0;
        }
        if (roi[1] < 0) {
            roi[1] = 0;
        }

        return saveBitmap(Bitmap.createBitmap(capturedBitmap, roi[0], roi[1], Math.abs(roi[2] - roi[0]), Math.abs(roi[3] - roi[1])), bitName);
    }

    @Override
    protected void onStop() {
        // Since cardScanner becomes null here, returning to the screen runs full authorization
        // again from surfaceCreated.
        super.onStop();
        releaseCamera();
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }

        releaseScanner();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 检查授权
        checkAuthorization();

        // Authorization runs first so cardScanner exists before startPreview calls setScanRegion.
        // The camera is opened only if not already held; an exception from opening or parameter
        // access releases the partly opened camera, shows a toast and returns without preview.
        if (camera == null) {
            try {
                //获取系统摄像头对象
                camera = Camera.open();
                //获取摄像头参数配置对象
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                String message = getResources().getString(R.string.opencameraerrormessages);
                Toast.makeText(EtScanCardActivity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        startPreview(holder);
    }

    /**
     * 开始摄像头预览
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startPreview(SurfaceHolder holder) {
        // 获取相机参数
        Camera.Parameters parameters = camera.getParameters();
        String previewWid, previewHei;
        // 预览
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Looks for a supported size whose aspect matches the screen; when none qualifies,
        // 1280x720 is used.
        Camera.Size bestPreviewSize = chooseBestPreviewSize(sizes, DisplayUtils.getScreenWidth(EtScanCardActivity.this), screenHeight);
        if (bestPreviewSize != null) {
            previewWidth = bestPreviewSize.width;
            previewHeight = bestPreviewSize.height;
        } else {
            previewWidth = 1280;
            previewHeight = 720;
        }

        // The region and the viewfinder overlay are set up only once per activity, so surface
        // re-creation does not add a second overlay; each new scanner is given the region below.
        if (!regionInitialized) {
            int imageWidth = screenWidth;
            int imageHeight = screenHeight;

            // The drawn region spans the middle 80% of screen height, with one tenth cut from top
            // and bottom, and is centered horizontally with width equal to that height span times
            // 1.58577.
            int drawRegionTop = imageHeight / 10;
            int drawRegionBottom = imageHeight - drawRegionTop;

            int drawRegionWidth = (int) ((drawRegionBottom - drawRegionTop) * 1.58577);

            int drawRegionLeft = (imageWidth - drawRegionWidth) / 2;
            int drawRegionRight = (imageWidth - drawRegionLeft);

            // widthScale and heightScale convert screen pixels to preview pixels.
            // With a 1280x720 preview both are 1.5, and roi becomes 183, 72, 1096, 648.
            double widthScale = imageWidth / ((double) previewWidth);
            double heightScale = imageHeight / ((double) previewHeight);

            // Dividing screen coordinates by the scales maps them into preview pixels, and the int
            // casts truncate; the preview size chosen on the first call fixes roi for the
            // activity's lifetime.
            roi[0] = (int) (drawRegionLeft / widthScale);
            roi[1] = (int) (drawRegionTop / heightScale);
            roi[2] = (int) (drawRegionRight / widthScale);
            roi[3] = (int) (drawRegionBottom / heightScale);

            regionInitialized = true;


            // The overlay gets the full screen size and is added to rootLayout after the surface,
            // so it is drawn on top.
            viewfinderView = new BankViewfinderView(this, screenWidth,
                    screenHeight);
            rootLayout.addView(viewfinderView);

        }
        //设置有效识别区域
        setScanRegion(roi);

        // All parameter changes are gathered on one Parameters object and applied in a single
        // setParameters call just before startPreview.
        parameters.setPictureFormat(ImageFormat.JPEG);//设置输出照片的格式
        //设置预览照片的分辨率
        parameters.setPreviewSize(previewWidth, previewHeight);
        previewWid = "预览宽度：" + previewWidth;
        previewHei = "预览高度：" + previewHeight;
        try {
            // A failure to bind the holder is only logged; the method still goes on to start
            // preview.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Continuous-picture focus is chosen only if the camera lists it; otherwise the default
        // focus mode stays.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Registering the callback before startPreview means the very first frames already reach
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        //开始预览
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The scanner is ended before the camera is released, and any exception from either is
        // swallowed so teardown continues.
        try {
            releaseScanner();
            releaseCamera();
        } catch (Exception e) {
        }

    }

    // 释放识别核心
    void releaseScanner() {
        // Once both fields are null a call does nothing, so onStop and surfaceDestroyed can both
        // run it.
        if (cardScanner != null) {
            cardScanner.ScanEnd();
            cardScanner = null;
        }

        if (cardInfoApi != null) {
            cardInfoApi.UninitCardInfo();
            cardInfoApi = null;
        }
    }

    // 设置有效识别区域
    void setScanRegion(int[] roi) {
        // Passes left, top, right, bottom in preview pixels; cardScanner must already exist from
        // checkAuthorization.
        cardScanner.SetRegion(roi[0], roi[1], roi[2], roi[3]);
    }

    // 检查授权
    @SuppressWarnings("deprecation")
    public void checkAuthorization() {

        // Returns at once while a scanner exists, so calls from onCreate and surfaceCreated lead
        // to a single ScanStart.
        if (cardScanner != null) {
            return;
        }

        cardScanner = new BankCardAPI();

        // The license file is looked up in the external cache directory, named by the key plus
        // ".lic".
        String licFilePath = this.getExternalCacheDir().getPath() + "/" + LicenseKey.licenseKey + ".lic";
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 授权
        int nRet = cardScanner.ScanStart("", licFilePath, LicenseKey.licenseKey, 4, 2, mTelephonyMgr, EtScanCardActivity.this);
        // A non-zero code is shown in a toast; the card-info API is initialized only after success
        // and only if not yet created.
        if (nRet != 0) {
            Toast.makeText(getApplicationContext(), "激活失败:nRet = " + nRet, Toast.LENGTH_SHORT).show();
            licenseValid = false;
        } else {
            licenseValid = true;

            if (cardInfoApi == null) {
                cardInfoApi = new BankCardInfoAPI();
                cardInfoApi.InitCardInfo();
            }
            // GetEndTime's string is compared with today's date to warn about a license near its
            // end.
            String endTime = cardScanner.GetEndTime();
            Time t = new Time();
            t.setToNow();
            warnIfExpiring(endTime, t);
        }
    }

    // 授权到期前7天内提示剩余天数；t 为当前日期
    void warnIfExpiring(String endTime, Time t) {
        // endTime must be year, month and day separated by '-'; fewer parts or non-numeric text
        // makes split indexing or Integer.parseInt throw.
        String[] strings = endTime.split("-");

        // 获取到期时间
        int endYear = Integer.parseInt(strings[0]);
        int endMonth = Integer.parseInt(strings[1]);
        int endDay = Integer.parseInt(strings[2]);

        // 获取现在时间
        int curYear;
        int curMonth;
        int curDay;

        curYear = t.year;
        // Time.month is 0-based, hence the +1; monthDay is already 1-based.
        curMonth = t.month + 1;
        curDay = t.monthDay;
        // Same month: the end day counts as remaining, so ending on the 10th when today is the 5th
        // gives 10 - 5 + 1 = 6 and a toast.
        if (endYear == curYear && endMonth == curMonth) {
            int retDays = endDay - curDay + 1;
            if (retDays <= 7 && retDays >= 0) {
                Toast.makeText(EtScanCardActivity.this, "授权将于" + retDays + "天后到期", Toast.LENGTH_SHORT).show();

            }
        } else if (endYear == curYear && (endMonth - curMonth) == 1 && endDay < 7) {
            // End in the next month and before the 7th: with a 30-day current month, today the
            // 28th and end on the 3rd, this gives 30 + 3 - 28 + 1 = 6.
            int retDays = daysInMonth(curYear, curMonth) + endDay - curDay + 1;
            if (retDays <= 7 && retDays >= 0) {
                Toast.makeText(EtScanCardActivity.this, "授权将于" + retDays + "天后到期", Toast.LENGTH_SHORT).show();

            }
        } else if ((endYear - curYear) == 1 && (endMonth == 1) && endDay < 7) {
            // End in January of next year and before the 7th: today the 28th and end on the 3rd
            // gives 3 + 32 - 28 = 7, still within range; any other case shows nothing.
            int retDays = endDay + 32 - curDay;
            if (retDays <= 7 && retDays >= 0) {
                Toast.makeText(EtScanCardActivity.this, "授权将于" + retDays + "天后到期", Toast.LENGTH_SHORT).show();

            }
        }
    }

    //key绑定函数
    public void initSdk() {
        // The key is set before the license asset is copied; a copy failure is only logged.
        LicenseKey.setLicenseKey("YOUR_LICENSE_KEY");
        try {
            LicenseFileCopier.copyLicenseFromAssets(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // 保存图片
    public String saveBitmap(Bitmap bitmap, String bitName) {

        // An existing file of that name is deleted first, then the bitmap is written as JPEG at
        // quality 100. On IOException a toast is shown, and the path is returned whether or not
        // the write succeeded.
        String fileName = saveDir + bitName;
        File file = new File(fileName);

        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "图片存储失败,请检查SD卡",
                    Toast.LENGTH_SHORT).show();
        }

        return fileName;
    }

    // 某年某月的天数，月份无效时返回0
    int daysInMonth(int year, int month) {
        // February keeps this pre-switch value: 29 in a leap year, otherwise 28.
        int days = isLeapYear(year) ? 29 : 28;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            default:
                days = 0;
                break;
        }
        return days;
    }

    private boolean isLeapYear(int year) {
        // A century year is leap only when divisible by 400; any other year is leap when divisible
        // by 4.
        int remainder = year % 100;
        return remainder == 0 && year % 400 == 0 || remainder != 0 && year % 4 == 0;
    }

    /**
     * 选择初最佳分辨率
     *
     * @param sizes  分辨率列表
     * @param width  宽度
     * @param height 高度
     * @return 最佳分辨率
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // 比例取短边/长边
        double targetScale;
        // Target and candidate ratios are both short side over long side, so orientation does not
        // matter: a 1920x1080 screen gives 0.5625, which 1280x720 matches exactly.
        if (height > width) {
            targetScale = width / ((double) height);
        } else {
            targetScale = height / ((double) width);
        }
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            double currentScale;
            if (size.height > size.width) {
                currentScale = size.width / ((double) size.height);
            } else {
                currentScale = size.height / ((double) size.width);
            }
            double diffScale = Math.abs(currentScale - targetScale);
            // Sizes with a height outside 700..1200 are skipped even if their ratio fits.
            if (size.height < 700 || size.height > 1200) {
                continue;
            }

            // Within 0.005 of the target, a candidate replaces the current pick unless it is at
            // least as large in both dimensions: holding 1920x1080, a later 1280x720 replaces it,
            // but a later 1920x1080 does not. Null is returned if nothing qualifies.
            if (diffScale < 0.005) {
                if (optimalSize == null || !(optimalSize.width <= size.width && optimalSize.height <= size.height)) {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    // 每次处理2x2个像素，共用一组VU值
    public static int[] nv21ToArgb(byte[] data, int width, int height) {
        // NV21 holds width*height luma bytes followed by interleaved V,U pairs, one pair per 2x2
        // block, so data needs at least width*height*3/2 bytes; the loop assumes even width and
        // height.
        final int frameSize = width * height;
        final int[] pixels = new int[frameSize];
        int yp = 0;
        int uvOffset = 0;
        // yp is the top-left pixel of each 2x2 block, and after the last block in a row pair it
        // skips an extra row. With width 4, blocks start at 0 and 2, then yp becomes 2 + 4 + 2 =
        // 8, the start of row three.
        while (yp < frameSize) {
            int y1 = (0xff & data[yp]);
            int y2 = (0xff & data[yp + 1]);
            int y3 = (0xff & data[yp + width]);
            int y4 = (0xff & data[yp + width + 1]);
            // V comes before U in each pair, and both are centered by subtracting 128.
            int v = (0xff & data[frameSize + uvOffset]);
            int u = (0xff & data[frameSize + uvOffset + 1]);
            v = v - 128;
            u = u - 128;
            pixels[yp] = yuvToRgb(y1, v,u );

            pixels[yp + 1] = yuvToRgb(y2, v,u );

            pixels[yp + width] = yuvToRgb(y3, v,u );

            pixels[yp + width + 1] = yuvToRgb(y4, v,u );
            if (yp != 0 && (yp + 2) % width == 0) {
                yp += width;
            }
            yp += 2;
            uvOffset += 2;
        }
        return pixels;
    }

    private static int yuvToRgb(int y, int v,int u) {
        // Converts one luma sample with the shared chroma, clamps each channel to 0..255 and packs
        // it with full alpha; y 100 with zero chroma gives gray 0xff646464.
        int r = (int) (y+1.402f*v);
        int g = y - (int) (0.344f* u + 0.714f* v);
        int b = (int) (y+1.772f*u);
        r = (r > 255) ? 255 : ((r < 0) ? 0 : r);
        g = (g > 255) ? 255 : ((g < 0) ? 0 : g);
        b = (b > 255) ? 255 : ((b < 0) ? 0 : b);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
