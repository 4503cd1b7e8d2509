package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a scroll container: it measures to the height of all its rows, so
 * every row is shown and the outer container does the scrolling.
 */
public class ProblemLevelListView extends ListView {

    public ProblemLevelListView(Context context) {
        super(context);
    }

    public ProblemLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProblemLevelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
