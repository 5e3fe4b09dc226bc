/*
 * A package-private base for the four guide pages; it only sets the given drawable as background
 * and does not start it.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;
import android.view.View;

/**
 * A help page: its background is the action's guide animation (an AnimationDrawable).
 */
class GuideView extends View {

    GuideView(Context context, int animationRes) {
        super(context);
        setBackgroundResource(animationRes);
    }
}
