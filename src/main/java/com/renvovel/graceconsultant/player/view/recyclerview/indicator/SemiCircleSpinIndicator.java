/*
 * Animates a loading indicator: draw paints a one-third arc of the view's bounds, and
 * createAnimation spins the target view endlessly so the arc appears to rotate.
 */
package com.renvovel.graceconsultant.player.view.recyclerview.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Angles are in degrees clockwise from the right-hand horizontal, so the arc runs from -60
        // to +60, centred on the right edge; useCenter false draws no radii.
        canvas.drawArc(rectF, -60, 120, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animatorList = new ArrayList<>();

        // Rotates 0 to 180 to 360 degrees every 600 ms and repeats forever; it starts here, before
        // the list is returned.
        final ObjectAnimator rotaAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        rotaAnim.setDuration(600);
        rotaAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotaAnim.start();
        animatorList.add(rotaAnim);

        return animatorList;
    }
}
