/*
 * Drives one liveness session: it places a LiveView child fragment backed by a LivePresenter in
 * R.id.container and turns the presenter's callbacks into screen updates and a final result for
 * ResultListener. The presenter asks the callback for the action list, each action's difficulty
 * and type, the timeout, the failure limit and the stop-on-wrong flag. It reports face errors,
 * scores, action starts and passes, completion and errors. Each UI change is posted to a
 * main-looper handler, and onActionStart and onActionPassed then block their calling thread on the
 * given semaphore until the posted task releases it. initPresenter runs in onViewCreated, the
 * presenter is started there and in onStart and stopped in onStop, and the help button pauses it
 * while HelpDialogFragment is open.
 */
package com.dalvavex.sdk.live.widget.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.R;
import com.dalvavex.sdk.live.widget.audio.VoicePlayer;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.dalvavex.sdk.live.widget.views.CountDownTextView;
import com.dalvavex.sdk.live.widget.views.FaceFrameView;
import com.jyface.so.Log;

import java.util.concurrent.Semaphore;

import core.detect.live.FontType;
import core.detect.live.control.error.ErrorInfo;
import core.detect.live.control.presenter.LivePresenter;
import core.detect.live.view.LiveView;

@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment {
    private CountDownTextView countDownText;
    private FaceFrameView faceFrame;
    private View helpButton;
    private TextView errorText;
    private LiveView liveView;

    private int timeout = 0;
    private FontType fontType = FontType.FONT;
    /**
     * Defines the steps in order. The presenter reaches them by index through the callback, and
     * faceFrame's step count is their length.
     */
    private final Action[] actions;
    /**
     * Carries UI work from the presenter callbacks onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LivePresenter presenter;
    private boolean voiceEnabled = true;
    /**
     * Reaches the presenter only through getMaxFailures, and no setter changes it.
     */
    private int maxFailures = 2;
    private boolean stopWhenWrong = false;
    private ResultListener resultListener;

    protected LiveFragment(Action[] actions){
        this.actions = actions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_live_fragment, null);
        faceFrame = view.findViewById(R.id.face_frame);
        // One progress step per action.
        faceFrame.setMaxStep(actions.length);
        countDownText = view.findViewById(R.id.txt_second);
        errorText = view.findViewById(R.id.txt_error);
        helpButton = view.findViewById(R.id.img_help);
        // The tag holds the index of the current action and opens the help guide at that page. It
        // starts at 0, so a tap before any action begins shows the first page.
        helpButton.setTag(0);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled and the presenter stays stopped until the guide's
                // close listener restarts both.
                v.setEnabled(false);
                stopPresenter();
                ActionType[] actionTypes = new ActionType[actions.length];
                for (int i=0;i<actions.length;i++){
                    actionTypes[i] = actions[i].getType();
                }
                // The tag is only ever set to an int, by setTag(0) and by onActionStart, so this
                // cast unboxes it.
                int index = (int) helpButton.getTag();
                HelpDialogFragment.newInstance(new HelpDialogFragment.CloseListener() {
                    @Override
                    public void onClose() {
                        startPresenter();
                        v.setEnabled(true);
                    }
                }).setActionTypes(actionTypes).setStartIndex(index).show(getChildFragmentManager(),"dialog");
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Goes on after onStop; LivePresenter.start does nothing while it runs or once it ended.
        startPresenter();
    }



    @Override
    public void onStop() {
        stopPresenter();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        startPresenter();
    }

    public static LiveFragment newInstance(Action... actions){
        return new LiveFragment(actions);
    }

    public LiveFragment setTimeout(int timeout){
        this.timeout = timeout;
        return this;
    }

    /**
     * Clears the error line. Each face error posts it on errorText with a 1000 ms delay.
     */
    private Runnable clearErrorTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(errorText.getText())) {
                errorText.setText("");
            }
        }
    };

    void initPresenter(){
        // The presenter is stored in the field only at the end of this method. Until then,
        // startPresenter and stopPresenter find a null presenter and do nothing.
        LivePresenter presenter = new LivePresenter(new LivePresenter.PresenterCallback() {
            @Override
            public int getMaxFailures() {
                return maxFailures;
            }

            @Override
            public ActionDifficult getDifficult(int index) {
                return actions[index].getDifficult();
            }

            @Override
            public ActionType getActionType(int index) {
                return actions[index].getType();
            }

            @Override
            public int getCount() {
                return actions.length;
            }

            @Override
            public int getTimeout(int index) {
                // Every action gets the same timeout, and index is not used.
                return timeout;
            }

            @Override
            public void onFaceInvalid(int index, final int errorCode, Semaphore semaphore) {
                // Unlike onActionStart and onActionPassed, this callback does not wait on the
                // semaphore; it only posts the error display.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceFrame.setFaceValid(false);
                        faceFrame.setProgressWithAnimation(0);
                        // Dropping the pending clear first makes the text clear 1000 ms after the
                        // latest error. For example, errors at 0 ms and 600 ms leave the text up
                        // until 1600 ms.
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.setText("人脸不达标：" + ErrorInfo.getDescription(errorCode));
                        errorText.postDelayed(clearErrorTask, 1000);
                    }
                });
            }

            @Override
            public void onActionStart(final int index, final Semaphore semaphore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Records the running action so the help guide opens at its page.
                        helpButton.setTag(index);
                        faceFrame.setActionName(actions[index].getType().getName());
                        faceFrame.setCurrentStepIndex(index);
                        // The countdown shows the full timeout at once but starts only when the
                        // prompt is done. With a timeout of 5, the text reads 5 while the voice
                        // plays.
                        if (timeout > 0) {
                            countDownText.setText("" + timeout);
                        } else {
                            countDownText.setText("");
                        }

                        if(voiceEnabled){
                            // Releasing in onComplete keeps the detection thread blocked until
                            // this action's voice prompt has finished. Without voice, the release
                            // happens right away in the else branch.
                            VoicePlayer.play(getContext(),getActionVoice(index), new VoicePlayer.PlayCallback() {
                                @Override
                                public void onComplete() {
                                    semaphore.release();
                                    if(timeout > 0){
                                        countDownText.startCountDown(timeout);
                                    }
                                }
                            });
                        }
                        else{
                            semaphore.release();
                            if(timeout > 0){
                                countDownText.startCountDown(timeout);
                            }
                        }
                    }
                });
                // Block the detection thread until the prompt has been shown (and played)
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isStopWhenWrong() {
                return stopWhenWrong;
            }

            @Override
            public void onScore(final int index, final int score) {
                // The index is logged 1-based, so the first action appears as 1.
                Log.e("LivePresenter","当前第" + (index + 1) + "个, " + "打分:" + score);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A score means the face is acceptable again. The frame is therefore
                        // marked valid, its progress animates to the score, and any face error
                        // text is removed along with its pending clear.
                        faceFrame.setFaceValid(true);
                        faceFrame.setProgressWithAnimation(score);
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.setText("");
                    }
                });
            }

            @Override
            public void onActionPassed(int index, int score, final Semaphore semaphore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.setText("");
                        if (timeout > 0) {
                            // Stops this action's countdown before the next action starts its own.
                            countDownText.stopCountDown();
                        }
                        if(voiceEnabled){
                            VoicePlayer.play(getContext(), R.raw.jy_succeed, new VoicePlayer.PlayCallback() {
                                @Override
                                public void onComplete() {
                                    semaphore.release();
                                }
                            });
                        }
                        else{
                            semaphore.release();
                        }
                    }
                });
                // Block the detection thread until the success sound has finished
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(final byte[] bytes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the countdown regardless of the timeout and shows the completion
                        // text. The bytes then go to the listener on the main thread.
                        countDownText.stopCountDown();
                        countDownText.setText("检测完成");
                        if(resultListener != null){
                            resultListener.onSuccess(bytes);
                        }
                    }
                });
            }
            @Override
            public void onError(int index, final ErrorInfo errorInfo) {
                Log.e("stopByError",errorInfo.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.removeCallbacks(clearErrorTask);
                        countDownText.stopCountDown();
                        countDownText.setText("");
                        errorText.setText("异常停止:" + errorInfo.getMessage());
                    }
                });
                // Unlike onFinish, this call to the listener is not posted to the handler: it runs
                // on the thread that reported the error and passes the error code as the fail
                // reason.
                if(resultListener != null){
                    resultListener.onFail(errorInfo.getCode());
                }
            }
        });
        // fontType is read only here, so setFontType must be called before the view is created for
        // it to take effect.
        liveView = LiveView.newInstance(presenter);
        liveView.setFontType(fontType);
        getChildFragmentManager().beginTransaction().replace(R.id.container, liveView).commit();
        this.presenter = presenter;
    }

    public void startPresenter(){
        if(presenter != null){
            presenter.start();
        }
    }

    public void stopPresenter(){
        if(presenter != null){
            presenter.stop();
        }
    }

    public LiveFragment setVoiceEnabled(boolean voiceEnabled){
        this.voiceEnabled = voiceEnabled;
        return this;
    }

    public LiveFragment setStopWhenWrong(boolean stopWhenWrong){
        this.stopWhenWrong = stopWhenWrong;
        return this;
    }

    public LiveFragment setFontType(FontType fontType){
        this.fontType = fontType;
        return this;
    }

    public void setResultListener(ResultListener resultListener){
        this.resultListener = resultListener;
    }

    /**
     * Maps the action at actionIndex to its voice prompt resource. A null action, or a type
     * outside the four cases, yields 0.
     */
    int getActionVoice(int actionIndex){
        Action action = actions[actionIndex];
        if(action == null){
            return 0;
        }
        switch (action.getType()){
            case NOD:
                return R.raw.jy_nod;
            case SHAKE:
                return R.raw.jy_shake;
            case MOUTH:
                return R.raw.jy_mouth;
            case EYE:
                return R.raw.jy_eye;
        }
        return 0;
    }

    /**
     * onSuccess receives the bytes passed to onFinish, and onFail receives the code from the
     * ErrorInfo passed to onError.
     */
    public interface ResultListener{
        void onSuccess(byte[] data);
        void onFail(int resultCode);
    }
}
