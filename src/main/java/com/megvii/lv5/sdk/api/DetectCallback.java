/*
 * Receives the outcome of a liveness run: an error, an error with a result payload, or success.
 */
package com.megvii.lv5.sdk.api;

public interface DetectCallback {
    void onError(int errorCode,String detailInfo);

    void onErrorWithDetail(int errorCode, String detailInfo, String result);

    void onSuccess(String result);
}
