// Stand-in for the OCR SDK's ID-card recognizer. ScanStart is its licence check, which always refuses
// (com.etop.LicenceCheck); unlicensed, it recognises nothing: every frame answers NOT_STARTED with no
// edge found and no field.
package com.etop.IDCard;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.etop.LicenceCheck;

public class IDCardAPI {
    public int ScanStart(String licFilePath, String key, TelephonyManager telephonyManager, Activity activity) {
        return LicenceCheck.check(key, licFilePath);
    }

    public void SetRegion(int left, int top, int right, int bottom) {
    }

    /**
     * 0 when the side was read: fields gets front name, sex, nation, birth, address, number, or back
     * organization, date; isAlign gets the left, top, right, bottom edge flags.
     */
    public int ScanStreamNV21(byte[] data, int width, int height, boolean front, int[] isAlign, String[] fields) {
        return LicenceCheck.NOT_STARTED;
    }

    /** The licence's end date, year-month-day; none without a licence. */
    public String GetEndTime() {
        return "";
    }

    public void ScanEnd() {
    }
}
