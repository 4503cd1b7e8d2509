/*
 * Wraps a ListView in the pull-to-refresh base class and exposes its adapter and scroll listener.
 * It tells the base class when a pull may start at either end: a pull may start at the top only
 * when the first row is fully shown, and at the bottom only when the last row is fully shown. An
 * empty or not yet laid out list allows both.
 */
package com.renvovel.graceconsultant.player.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. ListView attributes written on it in XML (divider, selector...) go to
 * the inner list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs lets ListView attributes from the wrapper's XML style the inner list.
        ListView listView = new ListView(context, attrs);
        // the id and visibility from XML belong to this wrapper, not to the inner list
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // With no items or no laid-out children there is nothing to scroll, so a pull is always
        // allowed.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // The first row must be position 0 and its top must not sit above the top padding. For
        // example, with paddingTop 10, a top of 10 allows the pull, but after scrolling 3px the
        // top is 7 and the pull is refused.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // The last adapter row must be visible and its bottom must lie inside the padded height.
        // For example, with height 800, paddingBottom 0 and 20 items, a last visible position of
        // 19 with bottom 800 allows the pull, while bottom 812 refuses it.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom()
                <= listView.getHeight() - listView.getPaddingBottom();
    }
}
