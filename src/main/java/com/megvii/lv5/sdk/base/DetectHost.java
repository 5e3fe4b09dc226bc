/*
 * Exposes a detection screen's config, context and Activity through one interface that
 * DetectBaseActivity implements.
 */
package com.megvii.lv5.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.megvii.lv5.sdk.api.LivenessConfig;

public interface DetectHost {

    LivenessConfig getConfig();

    Context getContext();

    Activity getActivity();
}
