package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Preview of an uploaded picture (ID card, certificate, live cover). It keeps the width and,
 * when its height is not fixed by the layout, takes a card-like height of 5/8 of the width.
 */
public class ExamineImageView extends ImageView {

    public ExamineImageView(Context context) {
        super(context);
    }

    public ExamineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExamineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, resolveSize(width * 5 / 8, heightMeasureSpec));
        }
    }
}
