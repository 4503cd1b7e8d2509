/*
 * Decides for each gesture whether a vertical drag belongs to the wrapped view or to the pull.
 * onInterceptTouchEvent watches moves until checkStartDrag sees T at an allowed edge and the
 * finger past the touch slop. It then takes the gesture, so onTouchEvent and pullEvent scroll this
 * layout by half the finger distance. mRefreshing is set by startRefreshing and cleared by
 * onRefreshComplete, and it blocks all pulling in between. The container itself is scrolled,
 * negative to show the header and positive to show the footer.
 */
package com.renvovel.graceconsultant.player.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;

/**
 * Wraps a scrolling view T between a header and a footer loading layout. When T is at its start
 * (or end) and the user keeps pulling, the whole layout scrolls to reveal the header (or footer);
 * letting go after it is fully shown starts a refresh and calls the listener. onRefreshComplete
 * scrolls it back out of sight.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** no pulling */
        DISABLED,
        /** pull down at the top */
        PULL_FROM_START,
        /** pull up at the end */
        PULL_FROM_END,
        /** both */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the end the refresh was pulled from. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The finger distance is divided by this, so the layout moves half as far as the finger.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /**
     * This is 60 dp in pixels. It is the height of the header and footer, and also the scroll
     * distance at which letting go starts a refresh.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mRefreshing = false;
    private boolean mIsBeingDragged = false;
    /**
     * Set each time a drag starts. It picks the header or footer, the scroll sign, and which
     * listener method is called.
     */
    private boolean mPullingFromStart;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // ptrMode is read as an index into Mode, so its XML values must follow the enum order: 0
        // disabled, 1 start, 2 end, 3 both.
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, mMode.ordinal())];
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mHeaderLayout.setPullLabel("下拉刷新");
        mHeaderLayout.setReleaseLabel("释放立即刷新");
        mHeaderLayout.setRefreshingLabel("正在刷新...");
        mFooterLayout = new LoadingLayout(context);
        mFooterLayout.setPullLabel("上拉加载更多");
        mFooterLayout.setReleaseLabel("释放立即加载");
        mFooterLayout.setRefreshingLabel("正在加载...");
        // The subclass creates T here, inside this constructor, so createRefreshableView must not
        // depend on the subclass's own fields being initialised.
        mRefreshableView = createRefreshableView(context, attrs);
        // The child order header, T, footer matters. With the negative padding set below, a scroll
        // of 0 shows only T.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // header and footer sit just outside the visible area until pulled in
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** @return true when T shows its first row in full, so a pull-down may begin */
    protected abstract boolean isReadyForPullStart();

    /** @return true when T shows its last row in full, so a pull-up may begin */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    /**
     * The two listener kinds are exclusive: setting one clears the other, and startRefreshing
     * calls whichever is left.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Turns the edge bounce/glow of the refreshable view on or off.
     */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, touches always go to T, and any half-started drag is
        // dropped.
        if (mMode == Mode.DISABLED || mRefreshing) {
            mIsBeingDragged = false;
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded on every down event, even those T goes on to handle,
                // so checkStartDrag measures from where the finger first landed.
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event.getY());
                break;
        }
        // Returning true takes the rest of the gesture away from T, which then receives a cancel
        // event.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                // Claiming the down event matters when no child took it, so that the moves still
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || checkStartDrag(event.getY())) {
                    pullEvent(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Letting go starts a refresh only when the pull reached the full loading
                    // height. A cancel or a shorter pull scrolls back to 0.
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mLoadingHeight) {
                        startRefreshing();
                    } else {
                        mHeaderLayout.reset();
                        mFooterLayout.reset();
                        smoothScrollTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    private boolean checkStartDrag(float y) {
        float dy = y - mInitialY;
        // For example, with a touch slop of 16 px and T at its top, a finger 20 px below mInitialY
        // starts a pull from the start, while 10 px starts nothing yet.
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullingFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullingFromStart = false;
            mIsBeingDragged = true;
        }
        // Once set, the flag stays true until the gesture ends, so later moves go straight to
        // pullEvent.
        return mIsBeingDragged;
    }

    private void pullEvent(float y) {
        int max = mLoadingHeight * 2;
        int value = Math.round((mInitialY - y) / FRICTION);
        // Header pulls are clamped to [-2h, 0] and footer pulls to [0, 2h], where h is
        // mLoadingHeight. At density 2, h is 120, and a finger 300 px below the start gives
        // round(-300 / 2) = -150. Since 150 >= 120, the header shows its release label.
        value = mPullingFromStart ? Math.max(-max, Math.min(0, value)) : Math.min(max, Math.max(0, value));
        if (mScrollAnimator != null) {
            // A running return animation would otherwise keep overwriting the scroll the finger
            // sets.
            mScrollAnimator.cancel();
        }
        scrollTo(0, value);
        LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
        if (Math.abs(value) >= mLoadingHeight) {
            layout.releaseToRefresh();
        } else {
            layout.reset();
        }
    }

    private void startRefreshing() {
        // Set before the listener runs, so the listener sees isRefreshing as true and new touches
        // are ignored.
        mRefreshing = true;
        (mPullingFromStart ? mHeaderLayout : mFooterLayout).refreshing();
        // Settles at exactly one loading height, so the header or footer stays fully in view while
        // refreshing.
        smoothScrollTo(mPullingFromStart ? -mLoadingHeight : mLoadingHeight);
        // With no listener set, the spinner keeps turning until onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullingFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // Only one animation runs at a time. A new target stops the previous animation where it
        // stands, and the new one starts from the current scroll.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * Header or footer: a state label, an optional last-updated line, an optional icon shown
     * while pulling and a spinner shown while refreshing.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final ImageView mIcon;
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final TextView mSubLabel;
        /**
         * The label switches between three texts: pull while not yet far enough, release once far
         * enough, and refreshing while the refresh runs.
         */
        private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            mIcon = new ImageView(context);
            mIcon.setVisibility(GONE);
            addView(mIcon, new LayoutParams(size, size));
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER);
            texts.setPadding(size / 2, 0, 0, 0);
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.GRAY);
            texts.addView(mLabel);
            mSubLabel = new TextView(context);
            mSubLabel.setTextColor(Color.GRAY);
            mSubLabel.setTextSize(12);
            mSubLabel.setVisibility(GONE);
            texts.addView(mSubLabel);
            addView(texts);
        }

        /**
         * Returns to the pulling look. The icon shows only if a drawable was set.
         */
        void reset() {
            mLabel.setText(mPullLabel);
            mProgress.setVisibility(GONE);
            mIcon.setVisibility(mIcon.getDrawable() != null ? VISIBLE : GONE);
        }

        void releaseToRefresh() {
            mLabel.setText(mReleaseLabel);
        }

        void refreshing() {
            mLabel.setText(mRefreshingLabel);
            mIcon.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // Unlike the other two label setters, this one shows its text at once, because the
            // pull label is the resting state.
            mPullLabel = pullLabel;
            mLabel.setText(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mIcon.setImageDrawable(drawable);
            mIcon.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }
}
