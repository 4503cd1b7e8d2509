/*
 * Shows the user's refund complaints in a pull-to-refresh list, paging through the server endpoint
 * pageSize rows (10) at a time. getData fetches page 1 on every resume and on pull-down, and
 * replaces the list contents. getDataByPage appends the page held in the shared page counter; it
 * is triggered by the scroll listener or by a tap on the retry footer. Both requests share page,
 * pageSize, pageCount and canLoad. A successful first-page load switches between the list and the
 * empty view by sending show or hide to the handler. Tapping a row whose refund_time isn't "0"
 * opens AppealDetailActivity with that row's fields.
 */
package com.renvovel.graceconsultant.player.appeal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.library.PullToRefreshBase;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.module.usercenter.AppealInfo;
import com.renvovel.graceconsultant.player.module.usercenter.AppealModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppealActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backImage = null;
    private LinearLayout ll_appeal_empty = null;
    private PullToRefreshListView lv_appeal = null;
    private List<AppealInfo> appealList = new ArrayList<>();
    private Context mContext;
    /**
     * Message codes for handler: show reveals the list and hides the empty view, and hide does the
     * reverse.
     */
    private final int show = 0;
    private final int hide = 1;
    /**
     * page is 1-based. pageCount is taken from the last successful response, and scroll paging
     * stops once page >= pageCount.
     */
    private int page = 1;
    private int pageSize = 10;
    private int pageCount = 1;
    private AppealAdapter adapter = null;
    private View footer = null;
    private LinearLayout loading = null;
    private LinearLayout loadmore = null;
    private LinearLayout noMore = null;
    /**
     * Updated in onScroll. For example, firstVisibleItem 5 with 6 visible items gives 10.
     */
    private int lastvisibleIndex = 0;
    /**
     * Stays false until a successful response arrives, so scrolling cannot trigger paging before
     * the first page has loaded.
     */
    private boolean canLoad = false;
    private final String mPageName = "AppealActivity";

    private CustomWaitDialog customWaitDialog = null;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        backImage = (LinearLayout) findViewById(R.id.backImage);
        backImage.setOnClickListener(this);
        initList();
        mContext = this;
        customWaitDialog = new CustomWaitDialog(this);
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        ll_appeal_empty = (LinearLayout) findViewById(R.id.ll_appeal_empty);
        lv_appeal = (PullToRefreshListView) findViewById(R.id.lv_appeal);
        // The footer toggles between three rows: loading, load_more (tap to retry a failed page)
        // and noContent. It is added once to the inner ListView, after the data rows.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        loading = (LinearLayout) footer.findViewById(R.id.loading);
        loadmore = (LinearLayout) footer.findViewById(R.id.load_more);
        noMore = (LinearLayout) footer.findViewById(R.id.noContent);
        loadmore.setOnClickListener(this);
        lv_appeal.getRefreshableView().addFooterView(footer);
        adapter = new AppealAdapter();
        lv_appeal.setAdapter(adapter);
        // Pulling down resets page and pageSize and reloads page 1. The success handler then
        // replaces, rather than appends to, the current rows.
        lv_appeal.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                pageSize = 10;
                getData();

            }
        });
        lv_appeal.setOnScrollListener(new AbsListView.OnScrollListener() {
            //数据集最后索引
            int itemLastIndex = adapter.getCount() - 1;
            //数据集条数
            int lastIndex = itemLastIndex + 1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is requested only when scrolling stops with the footer (at lastIndex,
                // right after the rows, taken again here as rows arrive) in view, no request is
                // pending, and more pages exist. canLoad is cleared before the call so repeated
                // idle events can't fire duplicate requests. It becomes true again only on a
                // successful response, so a failed or null page response stops further paging
                // until a later success or a tap on the retry row.
                itemLastIndex = adapter.getCount() - 1;
                lastIndex = itemLastIndex + 1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastvisibleIndex >= lastIndex && canLoad == true) {
                    if (page < pageCount) {
                        canLoad = false;
                        page++;
                        getDataByPage();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastvisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on every resume, including the return from the detail screen.
        page = 1;
        getData();
        // Umeng page tracking starts here under mPageName and ends with the matching onPageEnd in
        // onPause.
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
     * 点击事件
     *
     * @param v android.view.View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                this.finish();
                break;
            case R.id.load_more:
                //重新加载失败的那一页
                loadmore.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                getDataByPage();
                break;
        }
    }

    private class AppealAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appealList.size();
        }

        @Override
        public Object getItem(int position) {
            return appealList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the TextViews are looked up once per inflated row and then
            // reused from the tag when the row is recycled.
            AppealListItem item = null;
            if (convertView == null) {
                item = new AppealListItem();
                convertView = getLayoutInflater().inflate(
                        R.layout.listitem_appeal, null);
                item.tv_appeal_date_listitem = (TextView) convertView
                        .findViewById(R.id.tv_appeal_date_listitem);

                item.tv_refund_time_listitem = (TextView) convertView
                        .findViewById(R.id.tv_refund_time_listitem);
                item.tv_refund_money_listitem = (TextView) convertView
                        .findViewById(R.id.tv_refund_money_listitem);
                item.tv_refund_name_listitem = (TextView) convertView
                        .findViewById(R.id.tv_refund_name_listitem);
                item.tv_refund_reason_listitem = (TextView) convertView
                        .findViewById(R.id.tv_refund_reason_listitem);


                item.tv_appeal = (TextView) convertView
                        .findViewById(R.id.tv_appeal);
                convertView.setTag(item);
            } else {
                item = (AppealListItem) convertView.getTag();
            }

            final AppealInfo data = appealList.get(position);
            // Rows with refund_time "0" are greyed (#DCDCDC) unless status is "3". An expired row
            // that is still under appeal therefore keeps the normal #787878 colour.
            if ("0".equals(data.getRefund_time()) && !"3".equals(data.getStatus())) {
                item.tv_appeal_date_listitem.setTextColor(Color.parseColor("#DCDCDC"));
                item.tv_refund_time_listitem.setTextColor(Color.parseColor("#DCDCDC"));
                item.tv_refund_money_listitem.setTextColor(Color.parseColor("#DCDCDC"));
                item.tv_refund_name_listitem.setTextColor(Color.parseColor("#DCDCDC"));
                item.tv_refund_reason_listitem.setTextColor(Color.parseColor("#DCDCDC"));

            } else {
                item.tv_appeal_date_listitem.setTextColor(Color.parseColor("#787878"));
                item.tv_refund_time_listitem.setTextColor(Color.parseColor("#787878"));
                item.tv_refund_money_listitem.setTextColor(Color.parseColor("#787878"));
                item.tv_refund_name_listitem.setTextColor(Color.parseColor("#787878"));
                item.tv_refund_reason_listitem.setTextColor(Color.parseColor("#787878"));

            }
            // Falls back to user_id when nickname is null or empty.
            if (!TextUtils.isEmpty(data.getNickname())) {
                item.tv_refund_name_listitem.setText("退款用户：" + data.getNickname());
            } else {
                item.tv_refund_name_listitem.setText("退款用户：" + data.getUser_id());
            }

            // Cleared first because a recycled view still holds the previous row's text, which
            // append would add to. For example, amount "50" renders as "退款金额：50元" with 50 in red.
            item.tv_refund_money_listitem.setText(null);
            SpannableString money = new SpannableString("退款金额：");
            item.tv_refund_money_listitem.append(money);
            SpannableString amount = new SpannableString(data.getAmount_paid());
            amount.setSpan(new ForegroundColorSpan(Color.parseColor("#ea3e3e")), 0,
                    amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.tv_refund_money_listitem.append(amount);
            SpannableString unit = new SpannableString("元");
            item.tv_refund_money_listitem.append(unit);

            item.tv_refund_time_listitem.setText("咨询时间：" + data.getAccesstime());
            item.tv_refund_reason_listitem.setText("退款理由：" + data.getCause());
            item.tv_appeal_date_listitem.setText(null);
            // A refund_time of "0" shows the status text: "3" gives "退款申诉中……" with the middle part
            // in red, "4" gives "申诉成功", "5" gives "申诉失败", and anything else gives "未申诉"; the
            // appeal label is hidden. Otherwise refund_time is shown as days left, e.g. "3" gives
            // "申诉期限：还剩3天" with the label visible.
            if (data.getRefund_time().equals("0")) {
                if (data.getStatus().equals("3")) {
                    SpannableString status = new SpannableString("退款");
                    item.tv_appeal_date_listitem.append(status);
                    SpannableString appealing = new SpannableString("申诉中");
                    appealing.setSpan(new ForegroundColorSpan(Color.parseColor("#ea3e3e")),
                            0, appealing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.tv_appeal_date_listitem.append(appealing);
                    SpannableString ellipsis = new SpannableString("……");
                    item.tv_appeal_date_listitem.append(ellipsis);
                } else if (data.getStatus().equals("4")) {
                    item.tv_appeal_date_listitem.setText("申诉成功");
                } else if (data.getStatus().equals("5")) {
                    item.tv_appeal_date_listitem.setText("申诉失败");
                } else {
                    item.tv_appeal_date_listitem.setText("未申诉");
                }
                item.tv_appeal.setVisibility(View.GONE);
            } else {
                SpannableString period = new SpannableString("申诉期限：还剩");
                item.tv_appeal_date_listitem.append(period);
                SpannableString refundTime = new SpannableString(data.getRefund_time());
                refundTime.setSpan(new ForegroundColorSpan(Color.parseColor("#ea3e3e")),
                        0, refundTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.tv_appeal_date_listitem.append(refundTime);
                SpannableString day = new SpannableString("天");
                item.tv_appeal_date_listitem.append(day);
                item.tv_appeal.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on every bind and captures this row's data. Taps on rows
            // whose refund_time is "0" do nothing.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!"0".equals(data.getRefund_time())) {
                        Intent intent = new Intent(AppealActivity.this, AppealDetailActivity.class);
                        intent.putExtra("id", data.getUser_id());
                        intent.putExtra("name", data.getNickname());
                        intent.putExtra("money", data.getAmount_paid());
                        intent.putExtra("refund_time", data.getRefund_time());
                        intent.putExtra("time", data.getAccesstime());
                        intent.putExtra("reason", data.getCause());
                        intent.putExtra("refund_id", data.getComplaint_id());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private class AppealListItem {
            TextView tv_appeal;
            TextView tv_appeal_date_listitem;
            TextView tv_refund_time_listitem;
            TextView tv_refund_money_listitem;
            TextView tv_refund_name_listitem;
            TextView tv_refund_reason_listitem;
        }
    }


    /**
     * 获取申诉列表数据
     */
    private void getData() {
        //添加进度条
        customWaitDialog.show();
        // Sends the stored token as the access-token query parameter along with the paging values,
        // e.g. page=1&page_size=10.
        String url = "https://api.consult.example/v1/usercenter/refund-complaints?page=" + page
                + "&page_size=" + pageSize
                + "&access-token=" + FileUtils.getShareString("token");
        HttpUtil.httpGet(url, null, new ResHandler<AppealModule>() {
            @Override
            public void success(AppealModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // During a pull-to-refresh, any non-null list goes to initData, so an empty result
                // clears the rows but keeps the list visible. Outside a refresh, an empty or
                // missing list sends hide and leaves the old rows in the adapter.
                if (lv_appeal != null && lv_appeal.isRefreshing()) {
                    lv_appeal.onRefreshComplete();
                    if (data != null && data.getData() != null) {
                        initData(data);
                    }
                } else {
                    if (data != null && data.getData() != null && data.getData().getList().size() > 0) {
                        initData(data);
                    } else {
                        handler.sendEmptyMessage(hide);
                    }
                }
            }


            // Replaces the rows, records pageCount and re-enables canLoad. The loading footer row
            // stays visible only while more pages remain; e.g. page 1 of pageCount 3 keeps it
            // shown.
            private void initData(AppealModule data) {
                appealList.clear();
                appealList.addAll(data.getData().getList());
                pageCount = data.getData().getPageCount();
                handler.sendEmptyMessage(show);

                canLoad = true;
                if (page >= pageCount) {
                    loading.setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.VISIBLE);
                }
                noMore.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                //关闭进度条
                customWaitDialog.dismiss();
                // On error or network failure, the current rows are kept, and onRefreshComplete
                // ends the pull indicator.
                lv_appeal.onRefreshComplete();
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                //关闭进度条
                customWaitDialog.dismiss();
                lv_appeal.onRefreshComplete();
            }
        });
    }

    /**
     * 分页加载数据
     */
    private void getDataByPage() {
        //添加进度条
        customWaitDialog.show();
        String url = "https://api.consult.example/v1/usercenter/refund-complaints?page=" + page
                + "&page_size=" + pageSize
                + "&access-token=" + FileUtils.getShareString("token");
        HttpUtil.httpGet(url, null, new ResHandler<AppealModule>() {
            @Override
            public void success(AppealModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // A null body only hides the loading row; no retry row appears. A non-zero code
                // changes nothing, so the loading row stays up.
                if (null == data) {
                    loading.setVisibility(View.GONE);
                } else {
                    if (data.getCode() == 0) {
                        // New rows are appended after the existing ones. Once page reaches
                        // pageCount (e.g. page 2 of 2), the loading row is swapped for the no-more
                        // row.
                        appealList.addAll(data.getData().getList());
                        adapter.notifyDataSetChanged();
                        canLoad = true;
                        pageCount = data.getData().getPageCount();
                        if (page >= pageCount) {
                            loading.setVisibility(View.GONE);
                            noMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                //移除loading,设置加载重试
                customWaitDialog.dismiss();
                // failure (network) and error (server-reported) reset the footer the same way,
                // showing the retry row in place of the loading row.
                loading.setVisibility(View.GONE);
                loadmore.setVisibility(View.VISIBLE);
                noMore.setVisibility(View.GONE);
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                customWaitDialog.dismiss();
                loading.setVisibility(View.GONE);
                loadmore.setVisibility(View.VISIBLE);
                noMore.setVisibility(View.GONE);
            }

        });
    }

    /**
     * 切换列表与空视图的显示
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created on the main thread along with the activity, so these view
            // changes run on the UI thread even when sent from a response callback.
            switch (msg.what) {
                case show:

                    ll_appeal_empty.setVisibility(View.GONE);
                    lv_appeal.setVisibility(View.VISIBLE);
                    break;
                case hide:

                    ll_appeal_empty.setVisibility(View.VISIBLE);
                    lv_appeal.setVisibility(View.GONE);

                    break;
            }
        }
    };


}
