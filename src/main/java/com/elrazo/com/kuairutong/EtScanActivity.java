/*
 * Drives the card scan screen of EtScanCardActivity with the OCR SDK's ID-card recognizer.
 * checkAuthorization creates and starts one recognizer, setScanRegion hands it the frame box, and
 * every camera preview frame goes to it until a read succeeds. The recognizer lives in idScanner
 * from checkAuthorization until releaseScanner, so setScanRegion and onPreviewFrame need
 * checkAuthorization to have run first. A full read saves the frame as a picture and closes the
 * screen with the fields.
 */
package com.elrazo.com.kuairutong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.Toast;

import com.etop.IDCard.IDCardAPI;
import com.elrazo.com.kuairutong.ocr.LicenseFileCopier;
import com.elrazo.com.kuairutong.ocr.LicenseKey;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 身份证扫描：the bank-card scan screen (layout, camera, card frame, capture, licence expiry
 * warning) on the OCR SDK's ID-card recognizer. The intent's "side" ("front" or "back") picks the
 * side. A read card answers RESULT_OK with listResult (front: name 0, sex 1, nation 2, birth 3,
 * address 4, number 5; back: organization 0, date 1), side and imagepath; a refused licence reads
 * nothing, and leaving answers RESULT_CANCELED.
 */
public class EtScanActivity extends EtScanCardActivity {

    /**
     * Null until checkAuthorization and again after releaseScanner; it stays non-null even when
     * ScanStart returned an error.
     */
    private IDCardAPI idScanner = null;

    // 检查授权
    @Override
    public void checkAuthorization() {
        // A second call keeps the recognizer already there instead of starting another.
        if (idScanner != null) {
            return;
        }
        idScanner = new IDCardAPI();
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int nRet = idScanner.ScanStart(LicenseFileCopier.licenseFilePath, LicenseKey.licenseKey, mTelephonyMgr, this);
        // Any non-zero code is shown in the toast, and the recognizer object is kept, so later
        // frames still go to it.
        if (nRet != 0) {
            Toast.makeText(getApplicationContext(), "激活失败:nRet = " + nRet, Toast.LENGTH_SHORT).show();
        } else {
            Time t = new Time();
            t.setToNow();
            // Passes the SDK's end time and the current time to warnIfExpiring.
            warnIfExpiring(idScanner.GetEndTime(), t);
        }
    }

    @Override
    void setScanRegion(int[] roi) {
        // The four roi values go to SetRegion in their array order.
        idScanner.SetRegion(roi[0], roi[1], roi[2], roi[3]);
    }

    @Override
    void releaseScanner() {
        if (idScanner != null) {
            idScanner.ScanEnd();
            // Nulling lets a later checkAuthorization start a fresh recognizer.
            idScanner = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters param = camera.getParameters();
        String side = getIntent().getStringExtra("side");
        // Any side other than "front", null included, is scanned as the back and gets two fields.
        boolean front = "front".equals(side);
        int[] isAlign = {0, 0, 0, 0};
        String[] fields = new String[front ? 6 : 2];
        // The recognizer fills isAlign with one flag per frame edge and fields with the text read;
        // 0 means a full read.
        int nRet = idScanner.ScanStreamNV21(data, param.getPreviewSize().width, param.getPreviewSize().height, front, isAlign, fields);
        showAlignment(isAlign);

        if (nRet == 0 && scanPending) {
            // scanPending, from EtScanCardActivity, decides whether a read ends the screen; the
            // picture is named from side, for example idCard_front.jpeg.
            String picPath = captureCard(data, camera, param, "idCard_" + side + ".jpeg");
            Intent scanIntent = new Intent();
            scanIntent.putExtra("listResult", new ArrayList<>(Arrays.asList(fields)));
            scanIntent.putExtra("side", side);
            scanIntent.putExtra("imagepath", picPath);
            setResult(Activity.RESULT_OK, scanIntent);
            finish();
        }
    }
}
