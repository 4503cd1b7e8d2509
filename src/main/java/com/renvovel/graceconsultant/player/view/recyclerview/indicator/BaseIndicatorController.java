package com.renvovel.graceconsultant.player.view.recyclerview.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * A loading indicator drawn into a target view: the subclass draws one frame in the target's
 * size and builds the animators that move it.
 */
public abstract class BaseIndicatorController {

    private View mTarget;

    public void setTarget(View target) {
        this.mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Builds and starts the animators; the caller ends them when the indicator is hidden.
     */
    public abstract List<Animator> createAnimation();
}
