package com.renvovel.graceconsultant.player.timepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Bottom sheet laid over the activity's content: a dimmed full-screen root with the picker's
 * content container at the bottom, which slides in on show and out on dismiss. Subclasses inflate
 * their views into contentContainer.
 */
public class BasePickerView {

    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    protected ViewGroup contentContainer;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private OnDismissListener onDismissListener;
    private boolean isDismissing;
    private Animation inAnim;
    private Animation outAnim;

    public BasePickerView(Context context) {
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        // the dimmed area takes the touches, so nothing behind the sheet reacts
        rootView.setClickable(true);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = new FrameLayout(context);
        contentContainer.setLayoutParams(params);
        // touches on the sheet itself must not reach the dimmed root
        contentContainer.setClickable(true);
        rootView.addView(contentContainer);
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (isDismissing || !isShowing()) {
            return;
        }
        isDismissing = true;
        contentContainer.startAnimation(outAnim);
        // the sheet leaves the decor view once the slide-out has run
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                isDismissing = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BasePickerView.this);
                }
            }
        }, outAnim.getDuration());
    }

    /**
     * A cancelable picker is dismissed by a touch on the dimmed area around it.
     */
    public BasePickerView setCancelable(boolean isCancelable) {
        if (isCancelable) {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return true;
                }
            });
        } else {
            rootView.setOnTouchListener(null);
        }
        return this;
    }

    public BasePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public View myFindViewById(int id) {
        return contentContainer.findViewById(id);
    }
}
