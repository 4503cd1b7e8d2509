/*
 * Wraps the caller's adapter so that position 0 is a RefreshHeader and the last position is a
 * TextView footer. Both views are built once in the constructor and reused as the item views of
 * their holders. onTouchEvent feeds vertical drags to the header while it is attached and, on
 * release, asks releaseAction whether to start a refresh. onScrollStateChanged starts load-more
 * when scrolling stops near the end. isLoadingData, isNoMore and the header's mState gate these
 * paths, and refreshComplete or setNoMore clear the load flag.
 */
package com.renvovel.graceconsultant.player.view.recyclerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.view.recyclerview.indicator.BaseIndicatorController;
import com.renvovel.graceconsultant.player.view.recyclerview.indicator.SemiCircleSpinIndicator;

import java.util.List;

/**
 * RecyclerView with pull-down refresh and load-more at the end. The adapter is wrapped so that a
 * refresh header comes first and a loading footer last. Pulling the header past its full height
 * and letting go calls LoadingListener.onRefresh; coming to rest at the last row calls onLoadMore.
 * refreshComplete ends either; setNoMore(true) stops load-more and says so in the footer.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * View types reserved for the header and footer. The wrapped adapter must not return these two
     * values from getItemViewType.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * Finger travel is divided by this, so the header opens at a third of the finger's speed: 90
     * px of drag opens it by 30 px.
     */
    private static final float DRAG_RATE = 3;

    private RefreshHeader mRefreshHeader;
    private TextView mFooter;
    private LoadingListener mLoadingListener;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    /**
     * -1 means no previous Y is recorded. onTouchEvent resets it to -1 on every action other than
     * down and move.
     */
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextColor(Color.GRAY);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, padding, 0, padding);
        // The footer starts at zero height, so it takes no space until showFooter gives it text.
        mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps the given adapter and registers an observer on it. A null adapter fails
        // in the WrapAdapter constructor with a NullPointerException.
        super.setAdapter(new WrapAdapter(adapter));
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Ends a running refresh and a running load-more.
     */
    public void refreshComplete() {
        // The header reacts only while it is refreshing, so calling this after a load-more alone
        // leaves the header untouched.
        mRefreshHeader.refreshComplete();
        if (isLoadingData) {
            isLoadingData = false;
            // The footer keeps the no-more text if setNoMore(true) was called earlier; otherwise
            // it collapses.
            showFooter(isNoMore ? "没有更多了" : null);
        }
    }

    public void setNoMore(boolean noMore) {
        // Also clears a running load, so once noMore is false onScrollStateChanged can start
        // another load.
        isLoadingData = false;
        isNoMore = noMore;
        showFooter(noMore ? "没有更多了" : null);
    }

    private void showFooter(String text) {
        mFooter.setText(text);
        // Height 0 hides the footer row without removing it from the adapter, so the item count
        // stays the same.
        mFooter.getLayoutParams().height = text == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        mFooter.requestLayout();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        // Load-more needs all of the following: scrolling has stopped, a listener is set, no load
        // is flagged, more data is allowed, the layout manager is linear, and the header state is
        // below STATE_REFRESHING.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isNoMore
                || !(layoutManager instanceof LinearLayoutManager)
                || mRefreshHeader.mState >= BaseRefreshHeader.STATE_REFRESHING) {
            return;
        }
        // With N caller rows the wrapped count is N + 2, so getItemCount() - 2 is the last caller
        // row. For example, 20 rows give 22 items, and load-more starts once position 20 is
        // visible and there are more items than children on screen.
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // the last data row (just before the footer) is on screen and the rows overflow the screen
        if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // The flag is set before the callback, so further idle scroll events do nothing until
            // refreshComplete or setNoMore clears it.
            isLoadingData = true;
            showFooter("正在加载...");
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down was recorded, this event becomes the starting point, so the first delta is
        // zero.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && mLoadingListener != null) {
                    // The drag resizes the header only while it is attached, at a third of the
                    // finger distance.
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.mState < BaseRefreshHeader.STATE_REFRESHING) {
                        // Returning without calling super keeps RecyclerView from also scrolling
                        // its rows while the header is being pulled open.
                        return false;
                    }
                }
                break;
            default:
                // Any other action value, including up and cancel, ends the pull. The header
                // decides whether a refresh starts and animates to its resting height.
                mLastY = -1;
                if (isOnTop() && mLoadingListener != null && mRefreshHeader.releaseAction()) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // the header is attached only while the first position is laid out
        return mRefreshHeader.getParent() != null;
    }

    /**
     * Puts the refresh header before and the footer after the caller's rows.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Forwards changes from the caller's adapter with positions shifted by one for the
            // header. Moves are reported as a full data change.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is always two more than the caller's rows, even when there are none, so
            // the header and footer rows are always present.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // The caller's position is one less because of the header.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Both holders reuse the single header and footer view instances. Each of these
                // types occurs at exactly one position.
                return new ViewHolder(mRefreshHeader) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(mFooter) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer get no binding; their content is set directly through
            // mRefreshHeader and mFooter.
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }

    /**
     * Header that grows as it is pulled: an arrow-less spinner plus a state text.
     */
    private static class RefreshHeader extends LinearLayout implements BaseRefreshHeader {
        /**
         * Height of a fully opened header, 60 dp. Pulling past it arms a refresh, and a running
         * refresh rests at this height.
         */
        private final int mMeasuredHeight;
        private final TextView mStatusText;
        private final IndicatorView mIndicator;
        /**
         * Package-visible so XRecyclerView can compare it against the BaseRefreshHeader state
         * constants.
         */
        int mState = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            mMeasuredHeight = (int) (60 * density);
            setGravity(Gravity.CENTER);
            mIndicator = new IndicatorView(context);
            addView(mIndicator, new LayoutParams((int) (24 * density), (int) (24 * density)));
            mStatusText = new TextView(context);
            mStatusText.setTextColor(Color.GRAY);
            mStatusText.setPadding((int) (10 * density), 0, 0, 0);
            addView(mStatusText);
            // The visible height is the layout-params height, so the header starts collapsed at 0.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        void setState(int state) {
            mState = state;
            // The spinner is shown and animated only while refreshing.
            mIndicator.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            mIndicator.setRunning(state == STATE_REFRESHING);
            switch (state) {
                case STATE_RELEASE_TO_REFRESH:
                    mStatusText.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    mStatusText.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    mStatusText.setText("刷新完成");
                    break;
                default:
                    mStatusText.setText("下拉刷新");
                    break;
            }
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            // Clamped at 0, so an upward drag never gives a negative height.
            getLayoutParams().height = Math.max(0, height);
            requestLayout();
        }

        @Override
        public void onMove(float delta) {
            // A collapsed header opens only on a downward drag; once open, drags in either
            // direction resize it. Example at density 3: the threshold is 180 px, so seven moves
            // of 90 px open the header to 210 px and arm release-to-refresh.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                if (mState <= STATE_RELEASE_TO_REFRESH) {
                    // States above STATE_RELEASE_TO_REFRESH are left unchanged by dragging.
                    setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        @Override
        public boolean releaseAction() {
            boolean isOnRefresh = false;
            // A release starts a refresh only if the header is open past its full height and not
            // already refreshing. The header then settles at full height; otherwise it collapses
            // to 0.
            if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                isOnRefresh = true;
            }
            // An end state of -1 leaves the state unchanged when the animation finishes.
            smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0, -1);
            return isOnRefresh;
        }

        @Override
        public void refreshComplete() {
            if (mState == STATE_REFRESHING) {
                setState(STATE_DONE);
                // The done text stays visible while the header collapses. The state returns to
                // normal on the last animation frame.
                smoothScrollTo(0, STATE_NORMAL);
            }
        }

        private void smoothScrollTo(int destHeight, final int endState) {
            // The animation starts from the current height, so a release partway through a pull
            // begins wherever the header is.
            ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                    // Checked on every frame; the state changes only on the frame where the
                    // animated fraction reaches 1.
                    if (endState >= 0 && animation.getAnimatedFraction() >= 1) {
                        setState(endState);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Draws the spinning half circle of SemiCircleSpinIndicator.
     */
    private static class IndicatorView extends View {
        private final BaseIndicatorController mController = new SemiCircleSpinIndicator();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<Animator> mAnimators;

        IndicatorView(Context context) {
            super(context);
            mController.setTarget(this);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.GRAY);
        }

        void setRunning(boolean running) {
            // Animators are created once per run and cancelled on stop. A null list marks a
            // stopped spinner, so repeating a call with the same value does nothing.
            if (running && mAnimators == null) {
                mAnimators = mController.createAnimation();
            } else if (!running && mAnimators != null) {
                for (Animator animator : mAnimators) {
                    animator.cancel();
                }
                mAnimators = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing is handed to the controller, together with this view's stroke paint.
            mController.draw(canvas, mPaint);
        }
    }
}
