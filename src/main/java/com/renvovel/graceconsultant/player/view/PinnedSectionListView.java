package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while the rows of their section scroll
 * under them. The next section row pushes the pinned one up and takes its place.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter that tells which view types are section rows.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // rows may have new content: bind the pinned row again on the next draw
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!updatePinnedView()) {
            return;
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        pinnedView.draw(canvas);
        canvas.restoreToCount(save);
    }

    private boolean updatePinnedView() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return false;
        }
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) adapter;
        int headers = getHeaderViewsCount();
        int first = getFirstVisiblePosition() - headers;
        int section = Math.min(first, sections.getCount() - 1);
        while (section >= 0 && !sections.isItemViewTypePinned(sections.getItemViewType(section))) {
            section--;
        }
        // nothing to pin, or the section row itself sits fully at the top
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return false;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = sections.getView(section, pinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // the next visible section row pushes the pinned one up
        pinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position >= sections.getCount()) {
                break;
            }
            if (sections.isItemViewTypePinned(sections.getItemViewType(position))) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) {
                    pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
        return true;
    }
}
