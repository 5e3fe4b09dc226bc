/*
 * Sets the begin button's alpha from the checkbox's current state, then keeps it in step through a
 * checked-change listener. Running it again replaces the earlier listener, since a checkbox holds
 * only one.
 */
package liveness.core.sdk.impl.ui.guide;

import android.widget.CompoundButton;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;

/**
 * Makes the begin button of the agreement page follow its checkbox: full strength while ticked,
 * faded while not. The button stays clickable, so an unticked press still shows the agreement
 * toast.
 */
public class ButtonStateRunnable implements Runnable {
	private final GrantActivity activity;

	public ButtonStateRunnable(GrantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.beginButton.setAlpha(activity.agreementCheckBox.isChecked() ? 1.0F : 0.5F);
		activity.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.beginButton.setAlpha(isChecked ? 1.0F : 0.5F);
			}
		});
	}
}
