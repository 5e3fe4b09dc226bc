// Stand-in for the OCR SDK's business-licence recognizer. ScanStart is its licence check, which always
// refuses (com.etop.LicenceCheck); unlicensed, it recognises nothing in any picture.
package com.etop.BusinessLicense;

import com.etop.LicenceCheck;

public class BusinessLicenseAPI {
    public int ScanStart(String licFilePath, String key) {
        return LicenceCheck.check(key, licFilePath);
    }

    /** 0 when the picture at imagePath was read; then GetResult gives credit code 0, name 1, legal person 2, address 3. */
    public int RecognizeImage(String imagePath) {
        return LicenceCheck.NOT_STARTED;
    }

    public String GetResult(int index) {
        return "";
    }

    public void ScanEnd() {
    }
}
