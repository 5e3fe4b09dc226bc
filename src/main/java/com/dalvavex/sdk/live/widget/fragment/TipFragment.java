/*
 * Shows the tip page before detection: an instruction line with part of its text in red, and a
 * start button whose tap goes to the StartListener given to newInstance, which LiveActivity uses
 * to begin detection.
 */
package com.dalvavex.sdk.live.widget.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvavex.sdk.live.widget.R;

@SuppressLint("ValidFragment")
public class TipFragment extends Fragment {


    private StartListener listener;

    protected TipFragment(StartListener listener){
        this.listener = listener;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_tip_fragment,null);
        TextView tipText = view.findViewById(R.id.txt_tip);
        SpannableString spannableString = new SpannableString("请摘掉眼镜，按提示操作");
        // Colors the characters at indexes 1 to 4, because the end index 5 is exclusive. The flag
        // keeps text inserted at either edge uncolored.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before calling the listener means a double tap calls
                // onStartClick only once per view.
                v.setEnabled(false);
                listener.onStartClick();
            }
        });
        return view;
    }


    public static TipFragment newInstance(StartListener listener){
        return new TipFragment(listener);
    }

    public interface StartListener{
        void onStartClick();
    }
}
