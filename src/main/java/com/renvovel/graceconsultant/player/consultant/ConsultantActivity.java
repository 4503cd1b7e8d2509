/*
 * Shows the signed-in user's consultation records as a paged list, filtered by one of three types
 * and grouped under pinned date headers. A dropdown filter panel slides in and out through two
 * AnimatorSets; picking a different filter resets to page 1 and reloads. getData fetches page 1
 * and rebuilds the whole list, while getDataByPage appends later pages when the list is scrolled
 * to its end or the load-more footer is tapped. Both share consultantRecordInfoList, page,
 * pageCount and canLoad with the adapter and the scroll listener, and handler swaps between the
 * list and the empty view.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.dialog.EarlyWarningDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.usercenter.ConsultantModule;
import com.renvovel.graceconsultant.player.module.usercenter.ConsultantRecordInfo;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询记录分组
 *
 */
public class ConsultantActivity extends BaseActivity implements View.OnClickListener {

    private RotateAnimation animationDown;
    private RotateAnimation animationUp;
    private Context mContext;
    private LinearLayout viewGroup = null;
    private LinearLayout consultantcount_select = null;
    private TextView tv_consultantcount_select = null;
    private ImageView iv_arrow = null;
    private AnimatorSet setDown;
    private AnimatorSet setUp;
    private boolean isDown = true;
    private LinearLayout ll = null;
    private LinearLayout llChild = null;
    private ImageView ivCheck = null;
    /**
     * Kept equal to type, and used as the index of the option row in viewGroup whose check mark is
     * shown.
     */
    private int checkedIndex = 0; // 每个类型的位置
    private LinearLayout backImage = null;
    private View vFloat;
    private LinearLayout ll_all = null;
    private LinearLayout ll_not_pay = null;
    private LinearLayout ll_not_report = null;
    private PinnedSectionListView lv_consultant = null;
    private LinearLayout ll_consultant_empty = null;
    /**
     * Holds both real records and synthetic header entries with view type SECETION, in display
     * order; the adapter reads it directly.
     */
    private List<ConsultantRecordInfo> consultantRecordInfoList = new ArrayList<ConsultantRecordInfo>();
    /**
     * 1-based number of the last page requested. It is incremented before a page request and
     * decremented again if that request fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Filter value sent as the type query parameter; changed together with checkedIndex and the
     * filter label.
     */
    private int type = 0;
    /**
     * Message codes for handler: show reveals the list and hide reveals the empty view.
     */
    private final int show = 0;
    private final int hide = 1;
    private CustomWaitDialog customWaitDialog = null;
    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initList and initEvent, because they use the list, the refresh
        // layout and the footer views it looks up. The wait dialog is created before getData,
        // which shows it immediately.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant);

        initView();
        initList();
        initEvent();
        initAnimation();
        mContext = this;
        customWaitDialog=new CustomWaitDialog(this);
        getData(type);
    }

    /**
     * 初始化views
     */
    private void initView() {
        consultantcount_select = (LinearLayout) this.findViewById(R.id.consultantcount_select);
        tv_consultantcount_select = (TextView) this.findViewById(R.id.tv_consultantcount_select);
        iv_arrow = (ImageView) this.findViewById(R.id.iv_arrow);
        viewGroup = (LinearLayout) this.findViewById(R.id.viewGroup);
        backImage = (LinearLayout) this.findViewById(R.id.backImage);
        vFloat = this.findViewById(R.id.v_float);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_not_pay = (LinearLayout) findViewById(R.id.ll_not_pay);
        ll_not_report = (LinearLayout) findViewById(R.id.ll_not_report);
        lv_consultant = (PinnedSectionListView) findViewById(R.id.lv_consultant);
        ll_consultant_empty = (LinearLayout) findViewById(R.id.ll_consultant_empty);
        // The footer holds three states (loading, load-more button, no more content) and is added
        // after all data rows. Its position therefore equals consultantRecordInfoList.size(),
        // which the scroll listener checks.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        loading = (LinearLayout) footer.findViewById(R.id.loading);
        loadmore = (LinearLayout) footer.findViewById(R.id.load_more);
        noMore = (LinearLayout) footer.findViewById(R.id.noContent);
        lv_consultant.addFooterView(footer);
        srl_consultant = (SwipeRefreshLayout) findViewById(R.id.srl_consultant);
        srl_consultant.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void initEvent() {
        consultantcount_select.setOnClickListener(this);
        vFloat.setOnClickListener(this);
        backImage.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        ll_not_pay.setOnClickListener(this);
        ll_not_report.setOnClickListener(this);
        loadmore.setOnClickListener(this);
    }

    private void initList() {
        // ListView控件被拉动刷新事件
        //下拉刷新
        srl_consultant.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                pageSize = 10;
                getData(type);
            }
        });
        adapter = new ConsultantAdapter();
        lv_consultant.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Evaluated once when the listener is built. The list is still empty then, so
            // itemLastIndex is -1 and lastIndex is 0, and the check below only requires the last
            // visible row to be past the first row.
            int itemLastIndex = adapter.getCount() - 1;
            int lastIndex = itemLastIndex + 1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped, a first page has loaded and
                // no page request is running (canLoad), more pages exist, and the footer is the
                // last visible row. For example, with 12 entries the footer sits at position 12,
                // so lastvisibleIndex must be 12.
                if (scrollState == SCROLL_STATE_IDLE &&
                        lastvisibleIndex > lastIndex &&
                        canLoad &&
                        page < pageCount &&
                        lastvisibleIndex == consultantRecordInfoList.size()) {

                    // Clearing canLoad stops a later idle event from starting a second request for
                    // the same page; only a successful page load sets it back.
                    canLoad = false;
                    page++;
                    getDataByPage();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position of the last visible row, counting the footer, read by
                // onScrollStateChanged.
                lastvisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking and session tracking are paired here and in onPause, using the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }


    /**
     * Created on the main thread with the default constructor, so the visibility changes run on
     * the UI thread even though the network callbacks post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case show:
                    ll_consultant_empty.setVisibility(View.GONE);
                    lv_consultant.setVisibility(View.VISIBLE);
                    break;
                case hide:
                    ll_consultant_empty.setVisibility(View.VISIBLE);
                    lv_consultant.setVisibility(View.GONE);
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage://左上角图标
                finish();
                break;

            case R.id.v_float://阴影层
                pullUp();
                break;
            case R.id.ll_all://全部按钮
                // Closes the panel almost instantly. A reload happens only when the selection
                // actually changes, and page is reset so the new filter starts from its first
                // page.
                pullUpAtOnce();
                if (checkedIndex != 0) {
                    checkedIndex = 0;
                    tv_consultantcount_select.setText("全部");
                    type = 0;
                    page = 1;
                    getData(type);
                }
                break;
            case R.id.ll_not_pay://未付款按钮
                pullUpAtOnce();
                if (checkedIndex != 1) {
                    checkedIndex = 1;
                    tv_consultantcount_select.setText("未付款");
                    type = 1;
                    page = 1;
                    getData(type);
                }
                break;
            case R.id.ll_not_report://未生成报告按钮
                pullUpAtOnce();
                if (checkedIndex != 2) {
                    checkedIndex = 2;
                    tv_consultantcount_select.setText("未生成报告");
                    type = 2;
                    page = 1;
                    getData(type);
                }
                break;
            case R.id.consultantcount_select://点击更换筛选条件一栏
                // Refreshes the check marks and click listeners before toggling. isDown is true
                // while the panel is closed and only flips when an animation ends.
                initViewGroup();
                if (isDown) {
                    pullDown();
                } else {
                    pullUp();
                }
                break;
            // Does the same as a scroll-triggered load. This button is shown after a failed page
            // request, which has already stepped page back.
            case R.id.load_more:
                canLoad = false;
                page++;
                getDataByPage();
                break;
        }
    }

    /**
     * 获取咨询记录列表
     *
     * @param type 状态码：0:全部 1:未支付 2:未生成报告
     */
    private void getData(int type) {
        //开启进度条
        customWaitDialog.show();
        // Always requests the current value of page, so callers set page to 1 before calling. The
        // saved token is appended as the access-token parameter.
        HttpUtil.httpGet("https://api.example/v1/usercenter/log-sheet" + "?type=" + type + "&page=" + page + "&page_size=" + pageSize + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<ConsultantModule>() {
            @Override
            public void success(ConsultantModule data) {
                super.success(data);
                //关闭进度条
                customWaitDialog.dismiss();
                srl_consultant.setRefreshing(false);
                // initData reads the first record by index, so it is only called when the list has
                // at least one record.
                if (data != null && data.getData() != null && data.getData().getList().size() > 0) {
                    initData(data);
                } else {
                    // A null, failed or empty response shows the empty view instead of the list.
                    handler.sendEmptyMessage(hide);
                }
            }

            private void initData(ConsultantModule data) {
                // A full load replaces everything already shown, including earlier pages.
                consultantRecordInfoList.clear();
                pageCount = data.getData().getPageCount();
                // Enables scroll-triggered paging now that a first page exists.
                canLoad = true;
                handler.sendEmptyMessage(show);
                // The first group's header takes its date from the first record, so the list
                // always starts with a header.
                ConsultantRecordInfo info = new ConsultantRecordInfo();
                info.setAccesstime(data.getData().getList().get(0).getAccesstime());
                info.setGroupName(data.getData().getList().get(0).getAccesstime());
                info.setViewType(ConsultantRecordInfo.SECETION);
                consultantRecordInfoList.add(info);
                // Each record is compared with the next one, and a header is inserted only where
                // adjacent dates differ. For example, dates A, A, B give [header A, r0, r1, header
                // B, r2], with r2 added after the loop. Equal dates that are not adjacent get
                // separate headers.
                for (int i = 0 ;i < data.getData().getList().size()-1 ; i++) {
                    String date = data.getData().getList().get(i).getAccesstime();
                    String dateAfter = data.getData().getList().get(i+1).getAccesstime();
                    if(!date.equals(dateAfter)){
                        consultantRecordInfoList.add(data.getData().getList().get(i));
                        ConsultantRecordInfo infoDate = new ConsultantRecordInfo();
                        infoDate.setAccesstime(dateAfter);
                        infoDate.setGroupName(dateAfter);
                        infoDate.setViewType(ConsultantRecordInfo.SECETION);
                        consultantRecordInfoList.add(infoDate);
                    }else {
                        consultantRecordInfoList.add(data.getData().getList().get(i));
                    }
                }
                consultantRecordInfoList.add(data.getData().getList().get(data.getData().getList().size()-1));
                adapter.notifyDataSetChanged();
                // The adapter is attached on each successful full load; before the first one the
                // list has no adapter.
                lv_consultant.setAdapter(adapter);
                // The footer's loading indicator stays visible only while further pages remain.
                // noMore is hidden because the result set has just been replaced.
                if (page >= pageCount) {
                    loading.setVisibility(View.GONE);

                } else {
                    loading.setVisibility(View.VISIBLE);
                }
                noMore.setVisibility(View.GONE);
            }

            @Override
            public void error(String message, HttpResponse response) {
                // On error or failure the previous list content and the list/empty visibility are
                // left unchanged; only the dialog and refresh spinner are stopped.
                super.error(message, response);
                //关闭进度条
                customWaitDialog.dismiss();
                srl_consultant.setRefreshing(false);
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                //关闭进度条
                customWaitDialog.dismiss();
                srl_consultant.setRefreshing(false);
            }
        });
    }

    private void getDataByPage() {
        //开启进度条
        customWaitDialog.show();
        // Shows the footer's loading state while the page request runs.
        loading.setVisibility(View.VISIBLE);
        HttpUtil.httpGet("https://api.example/v1/usercenter/log-sheet" + "?type=" + type + "&page=" + page + "&page_size=" + pageSize + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<ConsultantModule>() {
            @Override
            public void success(ConsultantModule data) {
                super.success(data);
                //关闭进度条
                customWaitDialog.dismiss();
                loadmore.setVisibility(View.GONE);
                // A null response or a non-zero code counts as a failed page. canLoad stays false,
                // so further loading only resumes through the load-more button.
                if (data == null || data.getCode() != 0) {
                    // As on failure: the page is asked again through the load-more button.
                    page--;
                    loading.setVisibility(View.GONE);
                    loadmore.setVisibility(View.VISIBLE);
                } else {
                    // The last entry may be a record or a header, and both carry an access time.
                    // If it matches the first new record's date, that record continues the
                    // existing group with no new header.
                    if(consultantRecordInfoList.get(consultantRecordInfoList.size()-1).getAccesstime().equals(data.getData().getList().get(0).getAccesstime())){
                        consultantRecordInfoList.add(data.getData().getList().get(0));
                    }else {
                        ConsultantRecordInfo infoDate = new ConsultantRecordInfo();
                        infoDate.setAccesstime(data.getData().getList().get(0).getAccesstime());
                        infoDate.setGroupName(data.getData().getList().get(0).getAccesstime());
                        infoDate.setViewType(ConsultantRecordInfo.SECETION);
                        consultantRecordInfoList.add(infoDate);
                        consultantRecordInfoList.add(data.getData().getList().get(0));
                    }
                    // The first record was added above, so only its following header is added here.
                    // As in initData, each record is compared with the next one, and the last
                    // record is added after the loop.
                    for (int i =0 ; i < data.getData().getList().size()-1; i++) {
                        String date = data.getData().getList().get(i).getAccesstime();
                        String dateAfter = data.getData().getList().get(i + 1).getAccesstime();
                        if(!date.equals(dateAfter)){
                            if (i > 0) {
                                consultantRecordInfoList.add(data.getData().getList().get(i));
                            }
                            ConsultantRecordInfo info = new ConsultantRecordInfo();
                            info.setAccesstime(dateAfter);
                            info.setGroupName(dateAfter);
                            info.setViewType(ConsultantRecordInfo.SECETION);
                            consultantRecordInfoList.add(info);
                        }else if (i > 0) {
                            consultantRecordInfoList.add(data.getData().getList().get(i));
                        }

                    }
                    // 只有一条时首条已添加，避免重复
                    if (data.getData().getList().size() > 1) {
                        consultantRecordInfoList.add(data.getData().getList().get(data.getData().getList().size()-1));
                    }
                    adapter.notifyDataSetChanged();
                    // Re-enables scroll paging and takes the server's latest page count. Once the
                    // last page is reached, the footer switches from loading to no-more.
                    canLoad = true;
                    pageCount = data.getData().getPageCount();
                    if (page >= pageCount) {
                        loading.setVisibility(View.GONE);
                        noMore.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                //关闭进度条
                customWaitDialog.dismiss();
                // The failed page is asked again, not skipped.
                page--;
                loading.setVisibility(View.GONE);
                loadmore.setVisibility(View.VISIBLE);
                noMore.setVisibility(View.GONE);
            }

            @Override
            public void error(String message, HttpResponse response) {
                // Handled the same way as failure: page is rolled back, the load-more button is
                // shown, and canLoad stays false.
                super.error(message, response);
                //关闭进度条
                customWaitDialog.dismiss();
                page--;
                loading.setVisibility(View.GONE);
                loadmore.setVisibility(View.VISIBLE);
                noMore.setVisibility(View.GONE);
            }
        });
    }

    private void initViewGroup() {
        // Assumes each child of viewGroup is a LinearLayout whose first child is a LinearLayout
        // with the check ImageView at index 1. Child order must match checkedIndex and type (0, 1,
        // 2).
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ll = (LinearLayout) viewGroup.getChildAt(i);
            //找到布局中的第一个LinearLayout
            llChild = (LinearLayout) ll.getChildAt(0);
            //找到布局中LinearLayout下的imageview
            ivCheck = (ImageView) llChild.getChildAt(1);
            // Option clicks are routed through this activity's onClick by view id.
            llChild.setOnClickListener(this);

            if (i == checkedIndex) {
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                ivCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is only used when the report editor is opened from a row. A RESULT_OK
        // there resets the filter to all and reloads page 1, since the record's state may have
        // changed.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            type = 0;
            checkedIndex = 0;
            tv_consultantcount_select.setText("全部");
            getData(type);
        }
    }

    /**
     * 初始化动画
     */

    private void initAnimation() {
        int colorFrom = getResources().getColor(R.color.transparent);
        int colorTo = getResources().getColor(R.color.semi_transparent);

        // Both animators move the same panel's translationY, one to an open offset and one to a
        // closed offset, given in dp and converted to pixels.
        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(viewGroup, "translationY", ViewUtils.Dp2Px(342.0f));
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(viewGroup, "translationY", ViewUtils.Dp2Px(-294.0f));

        // Fades the shade view vFloat from the transparent colour to the semi-transparent one as
        // the panel opens.
        ValueAnimator colorAnimationDown = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimationDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                vFloat.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // This listener does nothing, so while closing the shade keeps its colour until setUp's
        // end listener hides it.
        ValueAnimator colorAnimationUp = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        colorAnimationUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });

        setDown = new AnimatorSet();
        setDown.play(animatorDown).with(colorAnimationDown);
        setDown.setInterpolator(new DecelerateInterpolator());
        // The shade becomes visible when opening starts. isDown turns false only at the end, so
        // the next header click closes the panel.
        setDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                vFloat.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDown = false;
            }
        });
        // Only setDown gets a fixed duration here; setUp's duration is set by pullUp and
        // pullUpAtOnce before each start.
        setDown.setDuration(400);

        setUp = new AnimatorSet();
        setUp.play(animatorUp).with(colorAnimationUp);
        setUp.setInterpolator(new AccelerateInterpolator());
        // The shade is disabled while closing so a tap on it cannot restart the close. At the end
        // it is hidden, enabled again and isDown returns to true.
        setUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                vFloat.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                vFloat.setVisibility(View.GONE);
                vFloat.setEnabled(true);
                isDown = true;
            }
        });

        // fillAfter keeps the arrow at its final angle after each rotation. animationUp's duration
        // is set per call, like setUp's.
        animationDown = new RotateAnimation(0.0f, -180.0f * 1, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animationDown.setDuration(400);
        animationDown.setFillAfter(true);

        animationUp = new RotateAnimation(-180.0f * 1, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animationUp.setFillAfter(true);
    }

    /**
     * 点击筛选栏目后动画
     */
    private void pullUpAtOnce() {
        // setUp and animationUp are shared with pullUp, so their duration is set before every
        // start: 10 ms here and 400 ms in pullUp.
        setUp.setDuration(10);
        setUp.start();
        animationUp.setDuration(10);
        iv_arrow.startAnimation(animationUp);
    }

    /**
     * 点击筛选栏目后动画
     */
    private void pullDown() {
        setDown.start();
        iv_arrow.startAnimation(animationDown);
    }

    private void pullUp() {
        // Resets the shared animations to 400 ms after a possible 10 ms close from pullUpAtOnce.
        setUp.setDuration(400);
        setUp.start();
        animationUp.setDuration(400);
        iv_arrow.startAnimation(animationUp);
    }

    //下面是列表相关
    private int pageCount = 1;
    private ConsultantAdapter adapter = null;
    private View footer = null;
    private LinearLayout loading = null;
    private LinearLayout loadmore = null;
    private LinearLayout noMore = null;
    private int lastvisibleIndex = 0;
    /**
     * False until a page loads successfully, and also while a page request is running or after one
     * has failed.
     */
    private boolean canLoad = false;
    private SwipeRefreshLayout srl_consultant = null;
    private final String mPageName = "ConsultantActivity";
    /**
     * Created on the first warning click and reused, with its content replaced on each click.
     */
    private EarlyWarningDialog earlyWarningDialog;

    /**
     * ListView列表
     */
    private class ConsultantAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return consultantRecordInfoList.size();
        }

        @Override
        public ConsultantRecordInfo getItem(int position) {
            return consultantRecordInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, record and date header, chosen by each entry's view type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConsultantListItem item = null;
            SelectItem selectItem = null;
            final ConsultantRecordInfo myData = consultantRecordInfoList.get(position);
            if (myData.getViewType() == ConsultantRecordInfo.ITEM) {
                // Recycled views are checked by holder class, because record rows and header rows
                // use different layouts and holders.
                if (convertView == null || convertView.getTag() instanceof SelectItem) {
                    item = new ConsultantListItem();
                    convertView = getLayoutInflater().inflate(R.layout.listitem_consultant, null);
                    item.tv_consultant_name = (TextView) convertView.findViewById(R.id.tv_consultant_name);
                    item.tv_consultant_time = (TextView) convertView.findViewById(R.id.tv_consultant_time);
                    item.tv_consultant_totaltime = (TextView) convertView.findViewById(R.id.tv_consultant_totaltime);
                    item.tv_consultant_type = (TextView) convertView.findViewById(R.id.tv_consultant_type);
                    item.look_report = (TextView) convertView.findViewById(R.id.look_report);
                    item.split_line_up = convertView.findViewById(R.id.split_line_up);
                    item.split_line_down = convertView.findViewById(R.id.split_line_down);
                    item.early_warning = convertView.findViewById(R.id.early_warning);
                    convertView.setTag(item);
                } else {
                    item = (ConsultantListItem) convertView.getTag();
                }

            } else {
                if (convertView == null || convertView.getTag() instanceof ConsultantListItem) {
                    selectItem = new SelectItem();
                    convertView = getLayoutInflater().inflate(R.layout.listitem_record_section, null);
                    selectItem.tv_alpha = (TextView) convertView
                            .findViewById(R.id.tv_alpha);
                    convertView.setTag(selectItem);
                } else {
                    selectItem = (SelectItem) convertView.getTag();
                }
            }

            if (myData.getViewType() == ConsultantRecordInfo.ITEM) {
                // The top divider is hidden on a row directly under a header. The bottom divider
                // shows only when the next entry is also a record, so dividers appear only between
                // records of the same group.
                if (position > 0 && consultantRecordInfoList.get(position - 1).getViewType() != ConsultantRecordInfo.ITEM) {
                    item.split_line_up.setVisibility(View.INVISIBLE);
                } else {
                    item.split_line_up.setVisibility(View.VISIBLE);
                }
                if (position != consultantRecordInfoList.size() - 1 && consultantRecordInfoList.get(position + 1).getViewType() == ConsultantRecordInfo.ITEM) {
                    item.split_line_down.setVisibility(View.VISIBLE);
                } else {
                    item.split_line_down.setVisibility(View.INVISIBLE);
                }
                // Falls back to the username when the nickname is null or empty.
                if (!TextUtils.isEmpty(myData.getNickname())) {
                    item.tv_consultant_name.setText(myData.getNickname());
                } else {
                    item.tv_consultant_name.setText(myData.getUsername());
                }

                // 支付状态
                if ("未付款".equals(myData.getPaid_status()) || "退款申请中".equals(myData.getPaid_status())
                        || "已退款".equals(myData.getPaid_status())) {
                    item.tv_consultant_type.setTextColor(Color.parseColor("#9ec71c"));
                    item.tv_consultant_type.setText(myData.getPaid_status());
                } else {
                    item.tv_consultant_type.setTextColor(Color.parseColor("#989898"));
                    item.tv_consultant_type.setText("付款" + myData.getPaid_status());
                }
                // 预警
                if ("2".equals(myData.getWarning())) {
                    item.early_warning.setVisibility(View.VISIBLE);
                } else {
                    item.early_warning.setVisibility(View.INVISIBLE);
                }
                item.early_warning.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (earlyWarningDialog == null) {
                            earlyWarningDialog = new EarlyWarningDialog(ConsultantActivity.this);
                        }
                        earlyWarningDialog.setContent(myData.getWarning_tag(), myData.getWarning_description());
                        earlyWarningDialog.show();
                    }
                });
                item.tv_consultant_time.setText(myData.getTime());
                if (myData.getDuration() != null) {
                    // Duration is parsed as whole seconds, and a non-numeric string throws
                    // NumberFormatException here. A null duration shows as zero seconds.
                    item.tv_consultant_totaltime.setText("倾听时长" + calculatTime(Integer.parseInt(myData.getDuration())));
                } else {
                    item.tv_consultant_totaltime.setText("倾听时长0秒");
                }
                // An is_suggest of "0" means no report yet. The row then opens the editor for a
                // result, passing the order number and this activity's own status extra (default
                // -1). Otherwise the report opens with type 1 and no result is expected.
                if ("0".equals(myData.getIs_suggest())) {
                    item.look_report.setText("填写报告");
                    item.look_report.setTextColor(Color.parseColor("#35a3ef"));
                } else {
                    item.look_report.setText("查看报告");
                    item.look_report.setTextColor(Color.parseColor("#626366"));
                }
                item.look_report.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConsultantActivity.this, GenerateReportActivity.class);
                        intent.putExtra("record_id", myData.getRecord_id());
                        intent.putExtra("paid_status", myData.getPaid_status());
                        intent.putExtra("user_id", myData.getUser_id());
                        if ("0".equals(myData.getIs_suggest())) {
                            intent.putExtra("order_sn", myData.getOrder_sn());
                            intent.putExtra("status", getIntent().getIntExtra("status", -1));
                            startActivityForResult(intent, 0);
                        } else {
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                selectItem.tv_alpha.setText(myData
                        .getAccesstime());
            }

            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows stay pinned at the top while scrolling.
            return viewType == ConsultantRecordInfo.SECETION;
        }

        private class ConsultantListItem {
            TextView tv_consultant_name;
            TextView tv_consultant_time;
            TextView tv_consultant_totaltime;
            TextView tv_consultant_type;
            TextView look_report;
            View split_line_up;
            View split_line_down;
            View early_warning;
        }

        private class SelectItem {
            TextView tv_alpha;
        }

    }

    /**
     * 转换倾听时长
     */
    private String calculatTime(int totalSeconds) {
        // A remainder under 16 seconds rounds down, otherwise up. Totals under a minute show in
        // seconds only if the remainder is under 16. Examples: 10 gives "10秒", 45 gives "1分钟", 75
        // gives "1分钟", 76 gives "2分钟".
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        if (seconds < 16) {
            if (totalSeconds < 60) {
                return totalSeconds + "秒";
            } else {
                return minutes + "分钟";
            }

        } else {
            return (minutes + 1) + "分钟";
        }
    }
}
