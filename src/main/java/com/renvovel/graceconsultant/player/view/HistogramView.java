/*
 * Each setter stores its value and invalidates the view, so onDraw repaints the bar from the
 * latest colour, orientation and progress. The filled rectangle is confined to the box inside the
 * padding.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One bar of a histogram: filled to the progress fraction (0 to 1) of the view, from the bottom
 * when the orientation is 1 (vertical), from the left otherwise.
 */
public class HistogramView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int orientation = 0;
    private double progress = 0;

    public HistogramView(Context context) {
        super(context);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param color "#rrggbb"
     */
    public void setRateBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, and
        // the paint keeps its previous colour.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setProgress(double progress) {
        // Clamping here keeps onDraw inside the padding box: 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft(), top = getPaddingTop();
        int right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        if (orientation == 1) {
            // The top edge rises from the bottom. For example, with top 0, bottom 200 and progress
            // 0.25, the rectangle runs from y = 150 to 200.
            canvas.drawRect(left, (float) (bottom - (bottom - top) * progress), right, bottom, paint);
        } else {
            // Every orientation value other than 1 fills horizontally, growing from the left edge.
            canvas.drawRect(left, top, (float) (left + (right - left) * progress), bottom, paint);
        }
    }
}
