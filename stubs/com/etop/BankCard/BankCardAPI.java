// Stand-in for the OCR SDK's bank-card recognizer. ScanStart is its licence check, which always
// refuses (com.etop.LicenceCheck); unlicensed, it recognises nothing: every frame answers NOT_STARTED
// with no edge found and no number.
package com.etop.BankCard;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.etop.LicenceCheck;

public class BankCardAPI {
    /** 0 when the licence holds; dataPath and the two options are the engine's own, unused here. */
    public int ScanStart(String dataPath, String licFilePath, String key, int option1, int option2,
            TelephonyManager telephonyManager, Activity activity) {
        return LicenceCheck.check(key, licFilePath);
    }

    public void SetRegion(int left, int top, int right, int bottom) {
    }

    /** 0 when a card number was read into cardNum; isAlign gets the left, top, right, bottom edge flags. */
    public int ScanStreamNV21(byte[] data, int width, int height, int[] isAlign, char[] cardNum, int[] rgbData) {
        return LicenceCheck.NOT_STARTED;
    }

    /** The licence's end date, year-month-day; none without a licence. */
    public String GetEndTime() {
        return "";
    }

    public void ScanEnd() {
    }
}
