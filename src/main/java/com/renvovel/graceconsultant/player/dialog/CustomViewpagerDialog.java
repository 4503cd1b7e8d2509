/*
 * Builds the guide entirely in code. It is a white, rounded window holding a fixed-size ViewPager
 * whose pages are created on demand from the PAGES table. Each page has a title, a body that takes
 * the spare height, and a footer line. All sizes are written in dp and multiplied by the screen
 * density.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * First-online guide: a few pages, swiped in a ViewPager, on the phone settings that keep the app
 * reachable for calls. The last page's button (or the back key) closes it; the caller's dismiss
 * listener then goes on with going online.
 */
public class CustomViewpagerDialog extends Dialog {

    /**
     * Each row is {title, body}. The number of rows sets the page count and decides which page is
     * the last.
     */
    private static final String[][] PAGES = {
            {"开启自启动", "为保证上线后能及时接到来电，请在手机「设置 - 应用管理 - 权限」中允许本应用自启动。"},
            {"允许后台运行", "请在「设置 - 电池」中关闭对本应用的省电优化，允许其在后台和锁屏时保持运行。"},
            {"锁定应用", "在最近任务列表中锁定本应用，避免被一键清理。设置完成后即可上线接单。"},
    };

    public CustomViewpagerDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, so the title bar is dropped
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Sizes here and below are dp times density. At density 2, the corners have a 16-pixel
        // radius and the pager is 560 by 520 pixels.
        background.setCornerRadius(8 * density);
        getWindow().setBackgroundDrawable(background);

        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built fresh whenever the pager needs them. Pages the pager lets go of
                // are removed again in destroyItem.
                View page = createPage(container.getContext(), position, density);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(viewPager, new ViewGroup.LayoutParams((int) (280 * density), (int) (260 * density)));
    }

    private View createPage(Context context, int position, float density) {
        int padding = (int) (20 * density);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(PAGES[position][0]);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        page.addView(title);

        TextView content = new TextView(context);
        content.setText(PAGES[position][1]);
        content.setTextSize(15);
        content.setTextColor(Color.parseColor("#666666"));
        content.setPadding(0, padding, 0, padding);
        // A height of 0 with weight 1 lets the body fill the space the title and footer leave,
        // which pushes the footer to the bottom of the page.
        page.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView step = new TextView(context);
        step.setGravity(Gravity.CENTER);
        step.setTextColor(Color.parseColor("#5fd4ff"));
        step.setPadding(0, padding / 2, 0, padding / 2);
        // Only the last page can close the dialog by tap. Earlier pages show a counter instead,
        // such as 1/3 on the first of three pages.
        if (position == PAGES.length - 1) {
            step.setText("我知道了");
            step.setTextSize(16);
            step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss also triggers any dismiss listener the caller has set.
                    dismiss();
                }
            });
        } else {
            step.setText((position + 1) + "/" + PAGES.length + "  左滑继续");
        }
        page.addView(step, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }
}
