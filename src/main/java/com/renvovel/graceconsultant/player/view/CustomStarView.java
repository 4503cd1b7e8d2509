/*
 * Draws a row of star images that act as a rating bar, with sizes, images, margin, total count and
 * initial selection read from the StarView XML attributes in initView. The stars are built only
 * once inflation finishes: onFinishInflate calls setStartNum, which replaces all children with
 * fresh ImageViews and then selects the first mStarChoose of them. Selection is shown by first
 * resetting every star to the normal image and then giving the first N stars the clicked image.
 * Stars respond to taps only after a listener is set through setmStarItemClickListener, which
 * turns on isClick and attaches click handlers to the existing stars.
 */
package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvovel.graceconsultant.player.R;

/**
 * 自定义星星评分控件。
 */
public class CustomStarView extends LinearLayout {

    /**
     * Callback for taps on a star; while it is null, isClick is false and no new click handlers
     * are attached.
     */
    private OnStarItemClickListener mStarItemClickListener;

    //默认显示的图片宽高
    private int mDefImageWidth = 20;
    /**
     * Width and height are in pixels and are only read when setStartNum builds the stars, so
     * changing them later does not resize existing stars.
     */
    private int mDefImageHeight = 20;

    //默认显示的未被点击的图片
    private int mDefImageId = R.mipmap.evaluation_radish_gray;

    //默认显示的被点击过的图片
    private int mClickImageId = R.mipmap.evaluation_radish_red;

    private int mMargin = 5;//间隙

    private int mStartNum = 5;// 整数类型，总星星数 默认五个星星显示

    /**
     * Initial number of selected stars, applied once after the stars are built; setCurrentChoose
     * does not write back to this field.
     */
    public int mStarChoose = 1; //当前选择星星默认数量

    /**
     * Only set by setmStarItemClickListener; setStarOnClick checks it before attaching a handler.
     */
    private boolean isClick = false;// 星星是否可以被点击


    public CustomStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public CustomStarView(Context context) {
        this(context, null);
    }

    public CustomStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StarView, defStyleAttr, 0);
        // getIndexCount covers only the attributes actually present, so any attribute left out
        // keeps the field default declared above.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // 按 StarView 属性在 styleable 中的下标读取
            switch (attr) {
                case R.styleable.StarView_starClickImage:
                    mClickImageId = ta.getResourceId(attr, mClickImageId);
                    break;
                case R.styleable.StarView_starImageHeight:
                    // Applying COMPLEX_UNIT_PX returns the value unchanged, so the fallback is the
                    // current field taken as raw pixels, e.g. 20 stays 20 px rather than 20 dp.
                    mDefImageHeight = ta.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                    mDefImageHeight, getResources().getDisplayMetrics()));

                    break;
                case R.styleable.StarView_starImageNormal:
                    mDefImageId = ta.getResourceId(attr, mDefImageId);
                    break;
                case R.styleable.StarView_starImageWidth:
                    mDefImageWidth = ta.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                    mDefImageWidth, getResources().getDisplayMetrics()));
                    break;

                case R.styleable.StarView_starMargin:
                    mMargin = ta
                            .getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_PX, mMargin, getResources().getDisplayMetrics()));
                    break;

                case R.styleable.StarView_starNumChoose:
                    mStarChoose = ta.getInt(attr, mStarChoose);
                    break;

                case R.styleable.StarView_starNumTotal:
                    mStartNum = ta.getInt(attr, mStartNum);
                    break;
            }
        }
        // Returns the TypedArray to the framework; it must not be read after this call.
        ta.recycle();
    }

    /**
     * 在与之关联的Xml中的layout布局被渲染完成后调用。
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stars are created here rather than in the constructor, so the count and sizes from XML
        // are all in place first.
        setStartNum(mStartNum);
    }


    /**
     * 设置星星的总数量
     */
    private void setStartNum(int number) {
        try {
            if (number <= 0)
                throw new Exception("设置的总星星数不能小于等于零");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the children first means a rebuild never leaves stars from an earlier build
        // next to the new ones.
        removeAllViews();
        for (int i = 0; i < number; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each star gets the same margin on both sides, so neighbouring stars are 2 * mMargin
            // apart, e.g. 10 px with the default 5.
            LayoutParams layoutParams = new LayoutParams(mDefImageWidth, mDefImageHeight);
            layoutParams.leftMargin = mMargin;
            layoutParams.rightMargin = mMargin;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            imageView.setImageResource(mDefImageId);
            setStarOnClick(imageView, i);
        }
        // Runs after all stars exist, so the selection can colour up to the full count.
        setCurrentChoose(mStarChoose);
    }

    /**
     * 星星可点击时设置点击事件
     */
    private void setStarOnClick(final ImageView iv, final int i) {
        // Attaches nothing when clicks are off; setmStarItemClickListener calls this again for
        // every star once a listener is set.
        if (iv != null && isClick) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDefaultImage();
                    // Position i is zero-based, so tapping the third star (i = 2) selects three
                    // stars before the listener receives position 2.
                    setCurrentChoose(i + 1);//显示被点击过的图片
                    if (mStarItemClickListener != null) {
                        mStarItemClickListener.onItemClick(iv, i);
                    }
                }
            });
        }
    }


    /**
     * 星星被点击后回调接口
     */
    public interface OnStarItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Sets how many leading stars show the clicked image; it changes only the images and not
     * mStarChoose.
     */
    public void setCurrentChoose(int choose) {
        resetDefaultImage();
        // 最多显示与星星总数相同个数的选中星星
        if (choose > getChildCount()) {
            choose = getChildCount();
        }
        // With five stars, choose 7 is capped to 5 and all five light up; choose 0 or a negative
        // value skips the loop and leaves every star unselected.
        for (int i = 0; i < choose; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageResource(mClickImageId);
        }
    }

    /**
     * Gives every star the normal image; the casts rely on every child being an ImageView, as
     * setStartNum adds them.
     */
    private void resetDefaultImage() {
        int cNum = getChildCount();
        for (int i = 0; i < cNum; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageResource(mDefImageId);
        }
    }

    public int getDefImageWidth() {
        return mDefImageWidth;
    }

    public void setDefImageWidth(int mImageWidht) {
        this.mDefImageWidth = mImageWidht;
    }

    public int getDefImageHeight() {
        return mDefImageHeight;
    }

    public void setDefImageHeight(int mImageHeight) {
        this.mDefImageHeight = mImageHeight;
    }

    public int getDefImageId() {
        return mDefImageId;
    }

    public void setDefImageId(int resouceId) {
        this.mDefImageId = resouceId;
    }

    public int getClickImageId() {
        return mClickImageId;
    }

    public void setClickImageId(int mClickImageId) {
        this.mClickImageId = mClickImageId;
    }

    public OnStarItemClickListener getStarItemClickListener() {
        return mStarItemClickListener;
    }

    /**
     * Setting a listener makes the stars clickable; stars already built are updated by the loop
     * below.
     */
    public void setmStarItemClickListener(OnStarItemClickListener mStarItemClickListener) {
        this.mStarItemClickListener = mStarItemClickListener;
        // 设置了监听后星星才可以被点击
        isClick = mStarItemClickListener != null;
        // Handlers capture each star's index, which is the position later passed to onItemClick.
        for (int i = 0; i < getChildCount(); i++) {
            setStarOnClick((ImageView) getChildAt(i), i);
        }
    }

}
