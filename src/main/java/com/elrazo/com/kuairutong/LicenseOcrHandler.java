/*
 * Answers a Flutter method call by running the business-licence recognizer once over an image
 * file. Each call starts a fresh BusinessLicenseAPI with the shared licence path and key,
 * recognizes, reads four fields and ends the scanner before replying, so
 * LicenseFileCopier.licenseFilePath and LicenseKey.licenseKey must be set first.
 */
package com.elrazo.com.kuairutong;

import com.etop.BusinessLicense.BusinessLicenseAPI;
import com.elrazo.com.kuairutong.ocr.LicenseFileCopier;
import com.elrazo.com.kuairutong.ocr.LicenseKey;
import com.google.gson.JsonObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 营业执照识别：reads the picture at the call's "path" with the OCR SDK's business-licence
 * recognizer and answers as the scan screens do: a JSON object (code, name, legalPerson, address,
 * path), or "fail" when the licence is refused or nothing was read.
 */
public class LicenseOcrHandler {

    public static void handleLicenseOcr(MethodCall call, MethodChannel.Result result) {
        String path = call.argument("path");
        BusinessLicenseAPI api = new BusinessLicenseAPI();
        // The || short-circuits, so a refused start skips recognition; either failure still ends
        // the scanner before "fail" goes back.
        if (api.ScanStart(LicenseFileCopier.licenseFilePath, LicenseKey.licenseKey) != 0 || api.RecognizeImage(path) != 0) {
            api.ScanEnd();
            result.success("fail");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        // Result slots 0 to 3 hold code, name, legal person and address, read while the scanner is
        // still running.
        jsonObject.addProperty("code", api.GetResult(0));
        jsonObject.addProperty("name", api.GetResult(1));
        jsonObject.addProperty("legalPerson", api.GetResult(2));
        jsonObject.addProperty("address", api.GetResult(3));
        // The input path is echoed back so the caller can match the answer to its picture.
        jsonObject.addProperty("path", path);
        // Ended only after all results are read; the JSON text is then the single reply.
        api.ScanEnd();
        result.success(jsonObject.toString());
    }
}
