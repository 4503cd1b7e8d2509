/*
 * Draws the image as usual and, while the click flag is set, strokes a frame on top of it.
 * setClick triggers a redraw, so the frame appears or disappears immediately.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar cell of the avatar chooser. When it is the chosen one (setClick(true)) a coloured frame
 * is drawn round the picture.
 */
public class AvatarImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean click = false;

    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#5fd4ff"));
        // Stroke width is 3 dp in pixels. onDraw reads it back to inset the frame.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setClick(boolean click) {
        this.click = click;
        invalidate();
    }

    public boolean getClick() {
        return click;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (click) {
            // A stroke is centred on its outline, so the rectangle is inset by half the width to
            // keep the whole frame inside the view. For example, density 2 gives a 6 px stroke
            // inset by 3 px.
            float half = paint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        }
    }
}
