/*
 * Shows the user's trading records one page at a time in a pull-to-refresh list that can only be
 * pulled up from the end. initData installs the pull-up listener and asks for page 1. Each request
 * appends its records to one shared list, which the adapter reads by position, and moves the page
 * counter forward only on success. Once the counter reaches the page count the server reports,
 * pulling is switched off. Each request shows the wait dialog, and complete() takes it down again.
 */
package com.renvovel.graceconsultant.player.income;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.library.PullToRefreshBase;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.module.usercenter.TradingRecordInfo;
import com.renvovel.graceconsultant.player.module.usercenter.TradingRecordModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;

import java.util.ArrayList;
import java.util.List;

public class AccountListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView myPullToRefreshListView;
    /**
     * Only ever grows: pages are appended in arrival order and nothing clears it, so the adapter's
     * positions follow the order in which pages were loaded.
     */
    private List<TradingRecordInfo> accountListInfos = new ArrayList<TradingRecordInfo>();
    private AccountListAdapter accountListAdapter;
    private CustomWaitDialog customWaitDialog;
    /**
     * 1-based number of the last page loaded, 0 before the first. It moves on only when a page
     * arrives, so a failed page is requested again by the next pull-up.
     */
    private int page = 0;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);

        myPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        customWaitDialog = new CustomWaitDialog(this);
        accountListAdapter = new AccountListAdapter();
        myPullToRefreshListView.setAdapter(accountListAdapter);
        // PULL_FROM_END allows only the pull-up gesture, which is why onPullDownToRefresh below is
        // left empty.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initData();

    }


    private void initData() {
        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After page 1 a pull-up requests page 2; the field moves on when it arrives.
                getDataByPage(page + 1);
            }
        });
        // page starts at 0, so this first call asks for page 1.
        getDataByPage(page + 1);
    }

    /**
     * p is the 1-based page to fetch, 10 records per page, with the access token read from shared
     * storage under "token". p is captured by the callback and becomes the current page once that
     * page's data arrives.
     */
    private void getDataByPage(int p) {
        customWaitDialog.show();
        String url = "https://api.service.example/v2/usercenter/trading-record?page=" + p + "&page_size=10&access-token=" + FileUtils.getShareString("token");
        HttpUtil.httpGet(url, null, new ResHandler<TradingRecordModule>() {
            @Override
            public void success(TradingRecordModule data) {
                super.success(data);
                // Only code 0 appends and advances. Any other code leaves page unchanged, so the
                // next pull-up asks for the same page again.
                if (data != null && data.getCode() == 0) {
                    List<TradingRecordInfo> list = data.getData().getList();
                    accountListInfos.addAll(list);
                    accountListAdapter.notifyDataSetChanged();
                    page = p;
                }


                // With a page count of 3, pages 1 and 2 leave pulling on; after page 3 arrives
                // page is 3, 3 >= 3 holds, and the mode becomes DISABLED. If the page count is 1,
                // this already happens after the first load.
                if (data != null && data.getData() != null && page >= data.getData().getPageCount()) {
                    //如果列表数据加载完毕后，调用这个方法告诉用户
                    myPullToRefreshListView.onRefreshComplete();
                    //然后禁用上拉加载更多功能
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }


            }

            @Override
            public void complete() {
                super.complete();
                // Runs alongside success here, so the dialog and the pull indicator are reset even
                // when no page was appended.
                customWaitDialog.dismiss();
                //如果列表数据加载完毕后，调用这个方法告诉用户
                myPullToRefreshListView.onRefreshComplete();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
        }
    }

    class AccountListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Row count is the number of records loaded so far, or 0 if the list were null.
            return accountListInfos != null ? accountListInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TradingRecordInfo info = accountListInfos.get(position);
            ViewHolder viewHolder = null;
            // Rows are recycled: a new view is inflated and its ViewHolder stored as the tag only
            // when no old view is passed in; otherwise the holder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AccountListActivity.this, R.layout.item_account_list, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_integrals = (TextView) convertView.findViewById(R.id.tv_integrals);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.account_source = (TextView) convertView.findViewById(R.id.account_source);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_name.setText(info.getName());
            viewHolder.account_source.setText(info.getType());
            viewHolder.tv_time.setText(info.getTime());
            viewHolder.tv_integrals.setText(info.getTips());

            // Each branch sets visibility because recycled rows keep the previous row's state. "0"
            // shows a red label, "1" a grey one, and any other value hides the label with
            // INVISIBLE, so the row keeps its layout space.
            if ("0".equals(info.getIs_paid())) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("确认中");
                viewHolder.tv_status.setTextColor(Color.argb(255, 250, 41, 65));
            } else if ("1".equals(info.getIs_paid())) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("已确认");
                viewHolder.tv_status.setTextColor(Color.argb(255, 181, 184, 189));
            } else {
                viewHolder.tv_status.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_time;
            TextView tv_integrals;
            TextView tv_status;
            TextView account_source;
        }
    }

}
