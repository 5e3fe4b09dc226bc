/*
 * Runs the liveness-check screen and returns its outcome to the caller through setResult. onCreate
 * and every configuration change go through checkPermission, which re-inflates the layout, wires
 * the back button and either requests the camera permission or calls startFlow. A denied request
 * shows a dialog that finishes the activity when dismissed. startFlow reads the showTip extra to
 * choose between the tip page, whose start button leads to startLiveDetection, and detection at
 * once. All detection settings come from intent extras, and the chosen fragment always goes into
 * R.id.content.
 */
package com.dalvavex.sdk.live.widget;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvavex.sdk.live.widget.bean.Action;
import com.dalvavex.sdk.live.widget.fragment.LiveFragment;
import com.dalvavex.sdk.live.widget.fragment.TipFragment;
import com.jyface.so.JYManager;

import java.util.ArrayList;

import core.detect.live.FontType;

public class LiveActivity extends AppCompatActivity {
    /**
     * Only index 0 is checked, and this same array is passed to requestPermissions, so the camera
     * is the one permission this screen asks for.
     */
    private final String[] permissions = new String[]{Manifest.permission.CAMERA};
    private LiveFragment liveFragment;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the content view and restarts the flow from the beginning, replacing whichever
        // fragment was shown before the change.
        checkPermission();
    }

    private void startFlow(){
        // A missing extra counts as true, so a caller must pass false to skip the tip page.
        boolean showTip = getIntent().getBooleanExtra("showTip", true);
        if(showTip){
            showTipFragment();
        }
        else{
            startLiveDetection();
        }
    }

    private void startLiveDetection() {
        Intent intent = getIntent();
        ArrayList<Action> actions = intent.getParcelableArrayListExtra("actionArray");
        // With no actions there is nothing to detect, so the activity closes without setting a
        // result and the caller receives the default canceled code.
        if(actions == null || actions.isEmpty()){
            finish();
            return;
        }
        Action[] actionArray = actions.toArray(new Action[actions.size()]);
        // The default of 0 means no countdown, because LiveFragment only shows and runs one when
        // the timeout is above 0.
        int timeout = intent.getIntExtra("timeout",0);
        boolean stopWhenWrong = intent.getBooleanExtra("stopWhenWrong",false);
        boolean voiceEnabled = intent.getBooleanExtra("openVoice",true);
        liveFragment = LiveFragment.newInstance(actionArray)
                .setTimeout(timeout)
                .setStopWhenWrong(stopWhenWrong)
                .setVoiceEnabled(voiceEnabled)
                .setFontType(FontType.FONT);

        liveFragment.setResultListener(new LiveFragment.ResultListener() {
            @Override
            public void onSuccess(byte[] data) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data",data);
                // Result code 1 marks success and carries the payload under "data". The failure
                // path uses the reason itself as the result code.
                setResult(1,resultIntent);
                // Finishing is delayed by 1000 ms on the main looper, which leaves the last screen
                // state visible for that time.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);

            }

            @Override
            public void onFail(int reason) {
                setResult(reason);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content,liveFragment).commit();
    }



    private void showTipFragment(){
        TipFragment tipFragment = TipFragment.newInstance(new TipFragment.StartListener() {
            @Override
            public void onStartClick() {
                startLiveDetection();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content,tipFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flow starts afresh on every create, so the fragments of a saved state, whose
        // listeners and actions cannot be kept, are not rebuilt.
        super.onCreate(null);
        checkPermission();
    }

    private void checkPermission() {
        setContentView(R.layout.activity_live);
        // Each fresh layout needs its own back listener.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Request code 9999 must match the one checked in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, permissions, 9999);
        } else{
            startFlow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the photo list held by the JYManager singleton whenever the activity is
        // destroyed.
        JYManager.getInstance().getPhotos().clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request, such as the one that turning makes while the first is still
        // asked, gives no result; the answer to the open request follows.
        if(requestCode == 9999 && grantResults.length > 0){
            // On denial the activity finishes once the dialog is dismissed by any means, including
            // the close button, which has no click listener of its own.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.setTitle("提示");
                builder.setMessage("无相机权限无法使用此功能");
                builder.setPositiveButton("关闭",null);
                builder.create().show();
            } else{
                startFlow();
            }
        }
    }
}
