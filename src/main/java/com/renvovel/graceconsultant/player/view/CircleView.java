/*
 * Draws a pulsing set of concentric stroked rings centred on a rectangle set through its position
 * and size setters. onDraw and run form a loop through the Handler: each draw schedules run after
 * animTime milliseconds, and run advances the ring count and invalidates, which draws again. Any
 * setter also invalidates, so the next frame uses the new geometry.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View implements Runnable {

    private int radius = 50;
    private int color;
    private Context context = null;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    private int animRate = 50;
    private int animTime = 200;
    private float alpha = 1.0f;
    private int ivWidth = 0;
    private int ivHeight = 0;
    private float ivX = 0;
    private float ivY = 0;
    /**
     * Number of rings in the next frame; run cycles it from 1 to 5 and then back to 0, so every
     * sixth frame draws nothing.
     */
    private int count = 0;

    public CircleView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(color);
        paint.setAntiAlias(true);
        for (int i = 0; i < count; i++) {
            // Each outer ring is 0.2 fainter: i from 0 to 4 gives alpha 1.0 down to 0.2, which
            // never reaches 0 because count tops out at 5.
            alpha = (float) (1.0 - i * 0.2);
            // Each ring fades through its own paint alpha.
            paint.setAlpha((int) (alpha * 255));
            // Rings grow by 10 from radius; with width 100 the radius is 50, and five rings
            // measure 50, 60, 70, 80 and 90.
            canvas.drawCircle(ivX + ivWidth / 2, ivY + ivHeight / 2, radius + i * 10, paint);
        }
        // Every draw schedules run() in place of any pending one, and run() invalidates, which
        // draws again. The animation keeps itself going once the view is first drawn.
        handler.removeCallbacks(this);
        handler.postDelayed(this, animTime);
    }

    @Override
    public void run() {
        count++;
        if (count == 6) {
            count = 0;
        }
        invalidate();
    }

    public void setIvWidth(int ivWidth) {
        this.ivWidth = ivWidth;
        // Only width resets the radius; setIvHeight moves the centre but leaves the ring size
        // unchanged.
        radius = ivWidth / 2;
        invalidate();
    }

    public void setIvX(float ivX) {
        this.ivX = ivX;
        invalidate();
    }

    public void setIvY(float ivY) {
        this.ivY = ivY;
        invalidate();
    }

    public void setIvHeight(int ivHeight) {
        this.ivHeight = ivHeight;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
