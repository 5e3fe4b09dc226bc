/*
 * Shows the nod guide drawable as its background through GuideView.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;

import com.dalvavex.sdk.live.widget.R;

/**
 * Guide animation for 点头.
 */
public class NodView extends GuideView {

    public NodView(Context context) {
        super(context, R.drawable.jy_guide_nod);
    }
}
