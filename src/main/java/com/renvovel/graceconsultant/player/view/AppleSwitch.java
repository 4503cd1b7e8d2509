/*
 * Turns touches into an on/off state and draws it as a pill-shaped track with a round knob.
 * onTouchEvent records downX and, once a drag starts, dragFraction. onDraw places the knob from
 * dragFraction, or from isOn when no drag is in progress. ACTION_UP writes the outcome to isOn and
 * resets dragFraction to -1, and only then calls the listener, so a listener that reads the switch
 * sees the new state.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS-style on/off switch. A tap toggles it, a drag moves the knob and the side it is released on
 * decides the state. Only a change by the user reaches the OnToggleListener; setToggle is silent.
 * While setIsNeedMove(false) is in force the switch ignores touches.
 */
public class AppleSwitch extends View {

    public interface OnToggleListener {
        void onSwitchChangeListener(boolean switchState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOn = false;
    private boolean isNeedMove = true;
    private OnToggleListener onToggleListener;
    /** knob position while dragged, 0 (off) to 1 (on); -1 when not dragging */
    private float dragFraction = -1;
    private float downX;

    public AppleSwitch(Context context) {
        super(context);
    }

    public AppleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsNeedMove(boolean isNeedMove) {
        this.isNeedMove = isNeedMove;
    }

    public void setToggle(boolean isOn) {
        this.isOn = isOn;
        invalidate();
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 51 x 31 dp, truncated to whole pixels (153 x 93 px at density 3).
        // resolveSize lets an exact parent spec, or a smaller at-most spec, take precedence.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = h / 2;
        // The track colour flips at the midpoint, so during a drag it already shows the state a
        // release at that spot would commit.
        float fraction = dragFraction >= 0 ? dragFraction : (isOn ? 1 : 0);
        rect.set(0, 0, w, h);
        paint.setColor(fraction >= 0.5f ? Color.parseColor("#4cd964") : Color.parseColor("#e5e5e5"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The knob centre moves from radius to w - radius. For example, with w = 153, h = 93 and
        // fraction 0.5, cx = 46.5 + 60 * 0.5 = 76.5. The knob radius is h/2 - h/16, which leaves a
        // rim of h/16 inside the track.
        float cx = radius + (w - h) * fraction;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - h / 16, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isNeedMove || !isEnabled()) {
            return false;
        }
        // This is how far the knob can travel, in pixels. It is at least 1, so the division below
        // never divides by zero when the view is square or narrower than it is tall.
        float travel = Math.max(1, getWidth() - getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Keeps a scrolling parent from intercepting the gesture, so horizontal drags keep
                // reaching this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag begins only after the finger moves more than a quarter of the height, so
                // small jitter still counts as a tap. After that, every move updates the knob.
                // Example: with travel 60 and the switch off, a finger moved +42 px gives fraction
                // 0.7, and releasing there turns it on.
                if (dragFraction >= 0 || Math.abs(event.getX() - downX) > getHeight() / 4f) {
                    float start = isOn ? 1 : 0;
                    dragFraction = Math.max(0, Math.min(1, start + (event.getX() - downX) / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag commits according to the side it is released on; with no drag, the tap
                // simply flips the state.
                boolean newState = dragFraction >= 0 ? dragFraction >= 0.5f : !isOn;
                dragFraction = -1;
                if (newState != isOn) {
                    isOn = newState;
                    if (onToggleListener != null) {
                        onToggleListener.onSwitchChangeListener(isOn);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops any drag and leaves isOn unchanged.
                dragFraction = -1;
                invalidate();
                return true;
        }
        return true;
    }
}
