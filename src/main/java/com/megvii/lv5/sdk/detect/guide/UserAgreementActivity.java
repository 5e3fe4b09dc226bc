/*
 * Shows the user agreement in a WebView. onCreate creates and discards one WebView, hides the
 * title, inflates the layout, wires the close bar and loads the URL from the stored agreement
 * data. A fixed address is used instead when that URL is null or empty. The close bar only
 * finishes the activity.
 */
package com.megvii.lv5.sdk.detect.guide;

import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.util.ResourceUtil;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.megvii.lv5.sdk.R;

public class UserAgreementActivity extends Activity {
	public WebView agreementWebView;
	/**
	 * Creates and immediately destroys a WebView before the layout is inflated.
	 */
	private void initLoadSo(){
		WebView webView = new WebView(this);
		webView.destroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so the no-title request sits
		// between the WebView step and the layout inflation.
		initLoadSo();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.megvii_liveness_user_agreement);

		initLeftBackBar();

		agreementWebView = findViewById(R.id.web_agreement);

		String url = LivenessUtil.getAgreementData(this).agreementUrl;
		if (url == null || "".equals(url)) {
			agreementWebView.loadUrl("http://liveness-sdk.example/agreement/agreement.html");
		}else {
			agreementWebView.loadUrl(url);
		}
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initLeftBackBar() {
		LinearLayout backButton = findViewById(R.id.ll_bar_left);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		
		ImageView image = findViewById(R.id.img_bar_left);
		int close_pressed_drawable = ResourceUtil.getInstance(this).getDrawableId(
				this.getResources().getString(R.string.key_liveness_agreement_close_pressed));
		int close_normal_drawable = ResourceUtil.getInstance(this).getDrawableId(
				this.getResources().getString(R.string.key_liveness_agreement_close_normal));
		// The pressed close image is passed first and the normal one second, in the same order as
		// the back bar on the grant page.
		Drawable drawable = LivenessUtil.createStateDrawable(this, close_pressed_drawable, close_normal_drawable);
		image.setImageDrawable(drawable);
	}
}
