/*
 * Shows the mouth guide drawable as its background through GuideView.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;

import com.dalvavex.sdk.live.widget.R;

/**
 * Guide animation for 张嘴.
 */
public class MouthView extends GuideView {

    public MouthView(Context context) {
        super(context, R.drawable.jy_guide_mouth);
    }
}
