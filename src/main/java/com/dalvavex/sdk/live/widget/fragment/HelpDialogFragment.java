/*
 * Shows a paged guide to the face actions inside an AlertDialog: one animated page per action
 * type, a row of indicator dots, and a hint text. newInstance, setActionTypes and setStartIndex
 * must all run before the dialog is created, because onCreateDialog builds the pages, dots and
 * hint from actionTypes and currentIndex. Swiping updates currentIndex, the highlighted dot, the
 * hint and the running animation. The close button stops the current animation, dismisses the
 * dialog and calls the CloseListener.
 */
package com.dalvavex.sdk.live.widget.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.R;
import com.dalvavex.sdk.live.widget.views.EyeView;
import com.dalvavex.sdk.live.widget.views.MouthView;
import com.dalvavex.sdk.live.widget.views.NodView;
import com.dalvavex.sdk.live.widget.views.ShakeView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HelpDialogFragment extends DialogFragment {
    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private TextView helpText;
    private ArrayList<View> pageViews;
    /**
     * Kept so that the close button can dismiss the dialog built in onCreateDialog.
     */
    private AlertDialog dialog;
    /**
     * Index of the page on screen. It is set by setStartIndex before showing and by onPageSelected
     * afterwards, and it picks which page's animation is stopped on close.
     */
    private int currentIndex = 0;
    /**
     * Used when setActionTypes is not called: all four guide pages, in this order.
     */
    private ActionType[] actionTypes = new ActionType[]{
            ActionType.NOD,
            ActionType.SHAKE,
            ActionType.MOUTH,
            ActionType.EYE,
    };



    private final CloseListener closeListener;

    private HelpDialogFragment(@NonNull CloseListener closeListener){
        this.closeListener = closeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Every page's background is later cast to AnimationDrawable, so each view returned here must
     * carry such a background. Any type outside the four cases yields null.
     */
    private View createActionView(ActionType actionType){
        switch (actionType){
            case NOD:
                return new NodView(getActivity());
            case SHAKE:
                return new ShakeView(getActivity());
            case MOUTH:
                return new MouthView(getActivity());
            case EYE:
                return new EyeView(getActivity());
        }
        return null;
    }

    public static HelpDialogFragment newInstance(@NonNull CloseListener closeListener){
        return new HelpDialogFragment(closeListener);
    }

    public HelpDialogFragment setActionTypes(ActionType... actionTypes){
        this.actionTypes = actionTypes;
        return this;
    }

    public HelpDialogFragment setStartIndex(int index){
        // Negative indexes are clamped to 0. No upper bound is applied here, so the index must
        // stay below the number of action types, because it indexes actionTypes and the page list.
        currentIndex = Math.max(0,index);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.jy_help_dialog,null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnimationDrawable) pageViews.get(currentIndex).getBackground()).stop();
                // Once the current page's animation has stopped, the dialog closes. The button is
                // then disabled, so a repeated tap cannot call onClose a second time.
                dialog.dismiss();
                v.setEnabled(false);
                closeListener.onClose();
            }
        });

        this.viewPager = view.findViewById(R.id.vp_guide);
        this.pointContainer = view.findViewById(R.id.ll_container);
        this.helpText = view.findViewById(R.id.tv_help);

        pageViews = new ArrayList<>();
        // One guide page and one indicator dot per action
        for (int i=0;i<actionTypes.length;i++){
            pageViews.add(createActionView(actionTypes[i]));
            ImageView imageView = new ImageView(getContext());
            // Only the dot at the start index begins highlighted. For example, with four actions
            // and start index 2, the third dot gets jy_point_yes and the other three get
            // jy_point_not.
            if(i == currentIndex){
                imageView.setImageResource(R.mipmap.jy_point_yes);
            } else {
                imageView.setImageResource(R.mipmap.jy_point_not);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Every dot after the first gets a 10-pixel left margin, which spaces the row evenly.
            if(i > 0){
                layoutParams.leftMargin = 10;
            }
            imageView.setLayoutParams(layoutParams);
            pointContainer.addView(imageView);
        }

        // The hint must match the start page, because onPageSelected only updates it after a
        // swipe.
        helpText.setText(getActionHint(actionTypes[currentIndex]));
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((AnimationDrawable) pageViews.get(position).getBackground()).stop();
                // The selected page's animation is stopped above and started again below, after
                // currentIndex moves to it, so the close button later stops the page actually on
                // screen.
                currentIndex = position;
                // The dot children were added in the same order as the pages, so the dot at index
                // position is the one highlighted.
                for (int i=0;i<pointContainer.getChildCount();i++){
                    ImageView dot = (ImageView) pointContainer.getChildAt(i);
                    if(i == position){
                        dot.setImageResource(R.mipmap.jy_point_yes);
                    } else {
                        dot.setImageResource(R.mipmap.jy_point_not);
                    }
                }
                ((AnimationDrawable) pageViews.get(currentIndex).getBackground()).start();
                helpText.setText(getActionHint(actionTypes[position]));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        // A transparent window background lets the inflated layout's own shape show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Jumps to the start index once the dialog appears and starts that page's
                // animation.
                viewPager.setCurrentItem(currentIndex);
                ((AnimationDrawable) pageViews.get(currentIndex).getBackground()).start();
            }
        });
        return dialog;
    }

    /**
     * Returns the hint text shown for each action type, or null for any type outside the four
     * cases.
     */
    private String getActionHint(ActionType actionType){
        switch (actionType){
            case NOD:
                return "缓慢点头";
            case SHAKE:
                return "缓慢摇头";
            case MOUTH:
                return "缓慢张嘴";
            case EYE:
                return "缓慢眨眼";
        }
        return null;
    }

    public interface CloseListener{
        void onClose();
    }


    /**
     * Serves the prebuilt page views. Each view is its own key, so isViewFromObject compares
     * identity. destroyItem only detaches a view, so instantiateItem can add that same view again
     * when its page returns.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;
        public GuidePagerAdapter(List<View> pages){
            this.pages = pages;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pages.get(position));
        }
    }
}
