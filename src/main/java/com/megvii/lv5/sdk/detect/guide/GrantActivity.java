/*
 * Shows the agreement page that comes before liveness detection. onCreate reads the liveness type,
 * video key and config from the launching intent and builds the themed views. onClick handles the
 * start button, the checkbox area and the back bar. Starting requires the agreement box to be
 * checked; a track event is then reported, and the flash or action detection page opens with the
 * same extras before this page finishes. Leaving through the back key or the back bar reports a
 * cancel event, packs and uploads a delta, and reports a user cancel.
 */
package com.megvii.lv5.sdk.detect.guide;

import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.config.ProjectConfig;
import liveness.core.sdk.impl.ui.guide.ButtonStateRunnable;
import liveness.core.sdk.impl.ui.guide.TextLinkTouchListener;
import liveness.core.sdk.impl.data.AgreementData;
import sdk.liveness.internal.detect.network.NetworkClient;
import liveness.core.sdk.impl.network.ResponseCallback;
import sdk.liveness.internal.detect.state.Reporter;
import sdk.liveness.internal.detect.util.LivenessStatus;
import liveness.core.sdk.impl.util.ParamPacker;
import sdk.liveness.internal.detect.util.ResourceUtil;
import sdk.liveness.internal.detect.util.DensityUtil;
import liveness.core.sdk.impl.util.TrackReporter;
import liveness.core.sdk.impl.util.ToastHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.api.LivenessConfig;
import com.megvii.lv5.sdk.detect.action.ActionLivenessActivity;
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GrantActivity extends Activity implements View.OnClickListener {

	public static final int INITIAL_STATE;

	static {
		INITIAL_STATE = 0;
	}

	/**
	 * Read from the "liveness_type" extra, default 2. Types 1 and 3 open the flash page and type 2
	 * the action page; type 2 also puts the agreement version into the cancel params.
	 */
	public int livenessType;

	public LivenessConfig detectConfig;
	public String videoKey;

	public Button beginButton;
	public TextView guideTitleView;
	public ImageView poweredByImage;
	public RelativeLayout imageLayout;
	public LinearLayout agreementLayout;
	public RelativeLayout mainLayout;
	public TextView tipsView;


	public TextView agreementLink;

	public TextView titleView;
	public CheckBox agreementCheckBox;

	public ImageView centerImage;

	
	/**
	 * Counts retried uploads over every uploadDelta call of this activity; it is compared with
	 * maxRetryTimes before each retry.
	 */
	public int uploadAttempts = 0;
	/**
	 * Replaced in initData by the stored preference, whose default is also 3.
	 */
	public int maxRetryTimes = 3;



	/**
	 * Loaded in initData; its version goes into the packed cancel params when livenessType is 2.
	 */
	public AgreementData protocolInfo;

	public final void exitWithCancel(){
		String bizToken = detectConfig.getBizToken();
		int liveType = livenessType;
		JSONObject jsonObject = null;
		// The "protocol_page_click_back" event carries the liveness type, the biz token and
		// try_times 0; if building the JSON fails, null is passed to TrackReporter instead.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", "track");
			jsonObject.put("project", ProjectConfig.projectName);
			jsonObject.put("event_id", UUID.randomUUID().toString());
			jsonObject.put("time", System.currentTimeMillis());
			jsonObject.put("event", "protocol_page_click_back");
			JSONObject properties = new JSONObject();
			properties.put("liveness", liveType);
			properties.put("biz_token", bizToken);
			properties.put("try_times", 0);
			jsonObject.put("properties", properties);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		TrackReporter.report(jsonObject);

		String picData = "";
		String params = "";
		// Type 2 packs the agreement version. Other types pack 0.0F and an empty string in that
		// place. Both keep the same leading values 4 and 3003.
		if (livenessType == 2) {
			params = ParamPacker.pack(4, 3003, protocolInfo.version, 0);
		}else {
			params = ParamPacker.pack(4, 3003, 0.0F, "", 0);
		}
		// The track data must be read before clear(), so these two calls keep this order.
		String trackData = TrackReporter.getTrackData();
		TrackReporter.clear();
		// The delta joins the collected track data, the packed params and an empty picture string;
		// uploadDelta sends it, and its outcome arrives through a callback.
		String delta = MegDelta.getDeltaWithoutVideo(trackData, params, picData);
		String deltaMsg = "packDelta: delta="+delta;
		this.uploadDelta(delta);
		Reporter.EventReporter.INSTANCE.reportStatusDetail(LivenessStatus.USER_CANCEL,"","");
		finish();
		finish();
	}

	@Override
	public void onClick(View view) {
		// Without a checked agreement box, the start button only shows a toast and the page stays
		// open.
		if (view.getId() == R.id.bt_megvii_liveness_begin_detect) {
			if (agreementCheckBox.isChecked()) {
				String bizToken = detectConfig.getBizToken();
				int liveType = livenessType;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("type", "track");
					jsonObject.put("project", ProjectConfig.projectName);
					jsonObject.put("event_id", UUID.randomUUID().toString());
					jsonObject.put("time", System.currentTimeMillis());
					jsonObject.put("event", "protocol_page_click_button");
					JSONObject properties = new JSONObject();
					properties.put("liveness", liveType);
					properties.put("biz_token", bizToken);
					properties.put("try_times", 0);
					jsonObject.put("properties", properties);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = null;
				}
				TrackReporter.report(jsonObject);
				// Types 1 and 3 open the flash page and 2 the action page. Any other type opens
				// nothing, but the page still finishes. Extras are passed under the keys
				// "detectConfig" and "livenessType", which differ from the keys onCreate reads.
				switch (livenessType) {
				case 1:
				case 3:
					Intent intent = new Intent(this, FlashLivenessActivity.class);
					intent.putExtra("detectConfig", detectConfig);
					intent.putExtra("livenessType", livenessType);
					intent.putExtra("videoKey", videoKey);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case 2:
					Intent actionLiveIntent = new Intent(this, ActionLivenessActivity.class);
					actionLiveIntent.putExtra("detectConfig", detectConfig);
					actionLiveIntent.putExtra("livenessType", livenessType);
					actionLiveIntent.putExtra("videoKey", videoKey);
					actionLiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(actionLiveIntent);
				}
				finish();
			}else {
				Context applicationContext = getApplicationContext();
				// The toast is inflated once from the agreement toast layout, centred and shifted
				// 250 pixels down, then cached in ToastHolder so repeated taps reuse one instance
				// until onDestroy clears it.
				if (ToastHolder.toast == null) {
					Toast toast = new Toast(applicationContext);
					toast.setView(((LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.megvii_liveness_agreement_toast, null));
					toast.setGravity(Gravity.CENTER, 0, 250);
					toast.setDuration(Toast.LENGTH_SHORT);
					ToastHolder.toast = toast;
				}
				ToastHolder.toast.show();
			}
		}else if (view.getId() == R.id.linearlayout_checkbox_hot_area) {
			// The hot area toggles the box; only the change from unchecked to checked reports a
			// "protocol_page_click_check" event.
			if (agreementCheckBox.isChecked())
				agreementCheckBox.setChecked(false);
			else {
				String bizToken = detectConfig.getBizToken();
				int liveType = livenessType;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("type", "track");
					jsonObject.put("project", ProjectConfig.projectName);
					jsonObject.put("event_id", UUID.randomUUID().toString());
					jsonObject.put("time", System.currentTimeMillis());
					jsonObject.put("event", "protocol_page_click_check");
					JSONObject properties = new JSONObject();
					properties.put("liveness", liveType);
					properties.put("biz_token", bizToken);
					properties.put("try_times", 0);
					jsonObject.put("properties", properties);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = null;
				}
				TrackReporter.report(jsonObject);
				agreementCheckBox.setChecked(true);
			}
		}else if (view.getId() == R.id.ll_bar_left || view.getId() == R.id.tv_bar_title) {
			// The back bar and the title both behave like the back key.
			exitWithCancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.megvii_liveness_guide_activity);
		Intent intent = getIntent();
		// A missing "liveness_type" defaults to 2, the action page. detectConfig must be present,
		// because getBizToken and getHost are later called on it without a null check.
		livenessType = intent.getIntExtra("liveness_type", 2);
		videoKey = intent.getStringExtra("videoKey");
		detectConfig = (LivenessConfig) intent.getSerializableExtra("detect_config");

		mainLayout = findViewById(R.id.rl_megvii_liveness_guide_main);
		// initData runs first, so the retry limit, the agreement data and the ToastHolder are
		// ready before the views and listeners are set up.
		initData();
		initLeftBackBar();
		initGuideTitle();
		initUserAgreementCheckBox();
		initButton();
		initCheckBoxHotArea();
		initUserAgreementText();
		initUserAgreementLayout();
		initTitle();
		initGuideCenterImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static toast lets a later page instance build a fresh one instead of
		// reusing this one.
		if (ToastHolder.toast != null) {
			ToastHolder.toast = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted to the button's message queue, so ButtonStateRunnable runs after the current
		// layout pass, each time the page resumes.
		beginButton.post(new ButtonStateRunnable(this));
	}

	/**
	 * Sends the delta bytes, encoded with the platform default charset, to the configured host
	 * with the biz token and type 2. Other failure codes are not retried.
	 */
	public final void uploadDelta(final String delta) {
		NetworkClient.getInstance().upload(Reporter.EventReporter.INSTANCE.context, detectConfig.getHost(), detectConfig.getBizToken(), 2,
				delta.getBytes(), new ResponseCallback() {
					@Override
					public void onFailure(int code, byte[] errorArray) {
						String errorMsg = "devtest onFailure: response="+new String(errorArray);
						// Retry only on transport errors (negative code) or HTTP 500
						if(code < 0 || code == 500){
							// The counter is compared before it is incremented: with a limit of 3
							// it passes at 0, 1 and 2, so three resends happen and the fourth
							// failure stops.
							if(uploadAttempts++ < maxRetryTimes){
								uploadDelta(delta);
							}
						}
					}

					@Override
					public void onSuccess(String response) {
						String successMsg = "devtest onSuccess: response="+response;
					}
				});
	}

	/**
	 * 不能接收系统开字体大小带来的界面影响
     */
	@Override
	public void attachBaseContext(Context newBase) {

		// When the system font scale is not 1.0, a copy of the current configuration with
		// fontScale 1.0 is applied. applyOverrideConfiguration has to run before the resources are
		// first used, so it comes before super.attachBaseContext.
		if (newBase.getResources().getConfiguration().fontScale != 1.0f) {
			Configuration config = new Configuration(newBase.getResources().getConfiguration());
			config.fontScale = 1.0f;
			applyOverrideConfiguration(config);
		}
		super.attachBaseContext(newBase);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and is routed through exitWithCancel, so the
		// cancel event and the delta upload happen instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		new ToastHolder(getApplicationContext());
		// The cast expects the preference to hold an Integer.
		maxRetryTimes = (Integer) LivenessUtil.getPreference(this, "megvii_liveness_retry_count", 3);
		String resultData = "initData: mUploadRetryTimes="+maxRetryTimes;


		protocolInfo = LivenessUtil.getAgreementData(getApplicationContext());

		// These drawable ids are looked up and not stored; initUserAgreementCheckBox and
		// initLeftBackBar resolve the same keys again.
		ResourceUtil.getInstance(this).getDrawableId(
				getResources().getString(R.string.key_liveness_agreement_noselected));

		ResourceUtil.getInstance(this).getDrawableId(getResources().getString(R.string.key_liveness_agreement_selected));

		ResourceUtil.getInstance(this).getDrawableId(
				getResources().getString(R.string.key_liveness_home_back_highlight));

		ResourceUtil.getInstance(this).getDrawableId(
				getResources().getString(R.string.key_liveness_home_back_normal));
	}

	private void initTitle() {
		titleView = findViewById(R.id.tv_bar_title);
		titleView.setOnClickListener(this);
		int normalTextColor = getResources().getColor(ResourceUtil.getInstance(this).getColorId(
				getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color)
		));
		int pressedTextColor = getResources().getColor(ResourceUtil.getInstance(this).getColorId(
				getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_after_click_color)
		));
		// The pressed entry comes before the empty state set. ColorStateList uses the first match,
		// so the title takes the after-click colour while pressed and the before-click colour
		// otherwise.
		titleView.setTextColor(new ColorStateList(new int[][]{new int[] { android.R.attr.state_pressed }, new int[0]},
				new int[]{pressedTextColor, normalTextColor}));
	}

	private void initGuideTitle() {
		guideTitleView = findViewById(R.id.tv_megvii_liveness_guide_title);
		// Themed resources are resolved in two steps: a key string from R.string names a resource,
		// and ResourceUtil turns that name into an id.
		int textResId = ResourceUtil.getInstance(this).getStringId(
				this.getString(R.string.key_liveness_home_agreementpage_top_title_text));
		guideTitleView.setText(getResources().getString(textResId));
		int size = ResourceUtil.getInstance(this).getDimenId(
				getResources().getString(R.string.key_liveness_home_agreementpage_title_text_size)
		);
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// a second time.
		guideTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(size));
	}

	private void initButton() {
		beginButton = findViewById(R.id.bt_megvii_liveness_begin_detect);
		beginButton.setOnClickListener(this);

		int beginBtnTextResId = ResourceUtil.getInstance(this).getStringId(
				this.getString(R.string.key_liveness_home_agreementpage_bottom_button_title_text));
		beginButton.setText(getResources().getString(beginBtnTextResId));

		int beforeClickButtonColorId = ResourceUtil.getInstance(this).getColorId(
				getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color)
		);
		int afterClickButtonColorId = ResourceUtil.getInstance(this).getColorId(
				getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_after_click_color)
		);
		// Both button states get the same rounded rectangle with a 40 dp corner radius.
		int cornerRadius = DensityUtil.dp2px(this, 40.0F);
		StateListDrawable beginBtnDrawables = new StateListDrawable();

		int[] pressArray = new int[] { android.R.attr.state_pressed };
		int afterClickColor = getResources().getColor(afterClickButtonColorId);

		GradientDrawable cornerDrawable1 = new GradientDrawable();

		cornerDrawable1.setShape(GradientDrawable.RECTANGLE);
		cornerDrawable1.setCornerRadius(cornerRadius);
		cornerDrawable1.setColor(afterClickColor);
		// The pressed drawable is added before the empty state set; StateListDrawable uses the
		// first match, so adding the empty set first would hide the pressed look.
		beginBtnDrawables.addState(pressArray, cornerDrawable1);
		int[] enabledArray = new int[] {};
		int beforeClickColor = getResources().getColor(beforeClickButtonColorId);
		GradientDrawable cornerDrawable2 = new GradientDrawable();
		cornerDrawable2.setShape(GradientDrawable.RECTANGLE);
		cornerDrawable2.setCornerRadius(cornerRadius);
		cornerDrawable2.setColor(beforeClickColor);
		beginBtnDrawables.addState(enabledArray, cornerDrawable2);

		beginButton.setBackground(beginBtnDrawables);
	}

	/**
	 * 初始化中心图片
	 */
	private void initGuideCenterImage() {
		imageLayout = findViewById(R.id.rl_megvii_liveness_image);
		centerImage = findViewById(R.id.iv_megvii_liveness_image);

		int drawableId = ResourceUtil.getInstance(GrantActivity.this).getDrawableId
				(getResources().getString(R.string.key_agreement_image_center));

		centerImage.setImageDrawable(getResources().getDrawable(drawableId));

	}

	private void initUserAgreementLayout() {
		agreementLayout = findViewById(R.id.ll_megvii_liveness_agreement);
		poweredByImage = findViewById(R.id.iv_megvii_powerby);
		// The powered-by image is shown or hidden according to the config's sound setting.
		if (!detectConfig.isEnableSound()) {
			poweredByImage.setVisibility(View.GONE);
		} else
			poweredByImage.setVisibility(View.VISIBLE);

		int tipsSize = ResourceUtil.getInstance(this).getDimenId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_title_text_size));
		tipsView = findViewById(R.id.tv_megvii_liveness_guide_tips);
		int desTitle = ResourceUtil.getInstance(this).getStringId(
				this.getString(R.string.key_liveness_home_agreementpage_bottom_title_text));
		tipsView.setText(getResources().getString(desTitle));
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(tipsSize));
	}

	private void initUserAgreementText() {
		int textColor = getResources().getColor(ResourceUtil.getInstance(this).getColorId(
				getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color)
		));
		int proLink = ResourceUtil.getInstance(this).getStringId(getString(R.string.key_liveness_home_agreement_text));
		agreementLink = findViewById(R.id.tv_user_agreement_link);
		agreementLink.setText(getResources().getString(proLink));
		agreementLink.setTextColor(textColor);
		// A transparent highlight removes the selection tint when the link is touched; touches go
		// to TextLinkTouchListener rather than to a click listener.
		agreementLink.setHighlightColor(getResources().getColor(android.R.color.transparent));
		agreementLink.setOnTouchListener(new TextLinkTouchListener(this));
	}

	private void initCheckBoxHotArea() {
		LinearLayout hotArea = findViewById(R.id.linearlayout_checkbox_hot_area);
		hotArea.setOnClickListener(this);
	}

	private void initUserAgreementCheckBox() {
		agreementCheckBox = findViewById(R.id.cb_megvii_liveness_user_agreement);
	    int selected = ResourceUtil.getInstance(this).getDrawableId(
	            getResources().getString(R.string.key_liveness_agreement_selected)
	    );
	    int noselected = ResourceUtil.getInstance(this).getDrawableId(
	            getResources().getString(R.string.key_liveness_agreement_noselected)
	    );

	    // The checked state draws the selected image and every other state the unselected one. The
	    // box starts unchecked, so the first tap on the start button shows the toast.
	    StateListDrawable drawable = new StateListDrawable();
	    drawable.addState(
	            new int[]{android.R.attr.state_checked},
	            getResources().getDrawable(selected)
	    );
	    drawable.addState(
	            new int[]{},
	            getResources().getDrawable(noselected)
	    );
	    agreementCheckBox.setBackground(drawable);
	    agreementCheckBox.setChecked(false);

	}

	private void initLeftBackBar() {
		LinearLayout backButton = findViewById(R.id.ll_bar_left);
		backButton.setOnClickListener(this);
		ImageView image = findViewById(R.id.img_bar_left);
		int highLightResId = ResourceUtil.getInstance(this).getDrawableId(
				getResources().getString(R.string.key_liveness_home_back_highlight));
		int normalResId = ResourceUtil.getInstance(this).getDrawableId(
				getResources().getString(R.string.key_liveness_home_back_normal));
		// createStateDrawable receives the highlight id first and the normal id second.
		Drawable drawable = LivenessUtil.createStateDrawable(this, highLightResId, normalResId);
		image.setImageDrawable(drawable);
	}
}
