/*
 * Shows the shake guide drawable as its background through GuideView.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;

import com.dalvavex.sdk.live.widget.R;

/**
 * Guide animation for 摇头.
 */
public class ShakeView extends GuideView {

    public ShakeView(Context context) {
        super(context, R.drawable.jy_guide_shake);
    }
}
