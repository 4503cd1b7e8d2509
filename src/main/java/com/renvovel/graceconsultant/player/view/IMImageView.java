/*
 * Clips the canvas to a rounded-rectangle path before ImageView draws, so the drawable is cut to
 * rounded corners whatever its scale type.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture in a chat bubble: the image is drawn with rounded corners.
 */
public class IMImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public IMImageView(Context context) {
        super(context);
    }

    public IMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is 6 dp in pixels. The path is rebuilt on every draw, so a change in
        // size is picked up without any other hook.
        float radius = 6 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so anything drawn on this canvas after
        // onDraw is not cut to the corners.
        canvas.restoreToCount(save);
    }
}
