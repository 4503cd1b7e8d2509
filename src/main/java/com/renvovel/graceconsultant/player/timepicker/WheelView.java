/*
 * Custom View that draws adapter items in rows of itemHeight around its vertical centre. All of
 * its scrolling is one float, totalScrollY. A drag adds the finger's travel to that value. On
 * release, a 150 ms animator snaps it to the nearest whole row and then reports getCurrentItem to
 * the listener. getCurrentItem derives the index by rounding, then wraps it modulo the count when
 * cyclic or clamps it otherwise. setCurrentItem and a new touch cancel a running settle, so no
 * selection is reported for the position that was left.
 */
package com.renvovel.graceconsultant.player.timepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel of items. Dragging turns it; on release it settles on the item nearest the
 * centre line, which is the current item, and reports it to the OnItemSelectedListener. While it
 * is dragged, getCurrentItem already gives the item under the centre line. A cyclic wheel wraps
 * around at its ends.
 */
public class WheelView extends View {

    /**
     * The preferred height is seven rows.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final float itemHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean isLoop = true;
    /** current position times itemHeight; fractional while turning */
    private float totalScrollY = 0;
    private float lastY;
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(Color.parseColor("#a8a8a8"));
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(Color.parseColor("#2a2a2a"));
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(Color.parseColor("#d5d5d5"));
        // Rows are 2.2 text heights tall; text of 48 px gives rows of 105.6 px.
        itemHeight = textSize * 2.2f;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public final void setCurrentItem(int currentItem) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        totalScrollY = currentItem * itemHeight;
        invalidate();
    }

    public final int getCurrentItem() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return 0;
        }
        int count = adapter.getItemsCount();
        int index = Math.round(totalScrollY / itemHeight);
        // A cyclic wheel wraps: index -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11. Otherwise
        // the index is clamped, so 15 gives 11.
        return isLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
        // Rebases the scroll on a valid index, so a cyclic wheel turned past its end (index 14 of
        // 12, shown as 2) does not stay out of range once looping is off.
        totalScrollY = getCurrentItem() * itemHeight;
        invalidate();
    }

    /**
     * Unit shown after the centre item, e.g. "年".
     */
    public final void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is four text sizes wide and seven rows high; resolveSize lets the
        // parent's measure spec override it.
        setMeasuredDimension(resolveSize((int) (paintCenter.getTextSize() * 4), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        int center = Math.round(totalScrollY / itemHeight);
        // The offset is the fractional part of the scroll, between minus and plus half a row, and
        // it shifts every row while the wheel turns.
        float offset = totalScrollY - center * itemHeight;
        // Draws enough rows to cover half the height, plus one, so rows cut off at the edges still
        // appear; a height of 700 with rows of 100 gives 5 each side.
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        for (int i = -half; i <= half; i++) {
            int index = center + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            // Items implementing IPickerViewData supply their own text; any other item uses
            // String.valueOf.
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            Paint paint = paintOuter;
            // Row 0 is the centre row, drawn in the darker paint and followed by the label.
            if (i == 0) {
                paint = paintCenter;
                if (label != null) {
                    text = text + label;
                }
            }
            float y = centerY + i * itemHeight - offset;
            // Subtracting half of descent plus ascent centres the text vertically on the row's
            // middle, not on its baseline.
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        // The two lines frame the centre row, which marks the current item.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the scroll and brings later items to the centre.
                totalScrollY += lastY - event.getY();
                lastY = event.getY();
                if (!isLoop && adapter != null) {
                    // A non-cyclic wheel stops between its first and last item.
                    totalScrollY = Math.max(0, Math.min((adapter.getItemsCount() - 1) * itemHeight, totalScrollY));
                }
                invalidate();
                break;
            // UP, CANCEL and any other action all settle, so the wheel never stays between rows.
            default:
                settle();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void settle() {
        // Targets the nearest whole row; a scroll of 2.6 rows settles on row 3.
        settleAnimator = ValueAnimator.ofFloat(totalScrollY, Math.round(totalScrollY / itemHeight) * itemHeight);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                totalScrollY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel also calls onAnimationEnd, so this flag is what stops a cancelled settle from
            // reporting a selection.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(getCurrentItem());
                }
            }
        });
        settleAnimator.start();
    }
}
