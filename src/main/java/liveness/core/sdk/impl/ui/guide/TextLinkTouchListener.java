/*
 * Touch listener for the agreement link that opens UserAgreementActivity on each ACTION_UP.
 */
package liveness.core.sdk.impl.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.megvii.lv5.sdk.detect.guide.UserAgreementActivity;

/**
 * The agreement link of the agreement page: a tap (released on the link) opens the agreement
 * text in UserAgreementActivity.
 */
public class TextLinkTouchListener implements View.OnTouchListener {
	private final Activity activity;

	public TextLinkTouchListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.startActivity(new Intent(activity, UserAgreementActivity.class));
		}
		// Returning true consumes every event of the gesture, so the view receives the ACTION_UP
		// that opens the page and handles no click of its own.
		return true;
	}
}
