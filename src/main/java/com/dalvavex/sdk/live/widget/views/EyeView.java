/*
 * Shows the eye guide drawable as its background through GuideView.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;

import com.dalvavex.sdk.live.widget.R;

/**
 * Guide animation for 眨眼.
 */
public class EyeView extends GuideView {

    public EyeView(Context context) {
        super(context, R.drawable.jy_guide_eye);
    }
}
