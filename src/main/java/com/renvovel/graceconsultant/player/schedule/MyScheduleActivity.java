/*
 * Shows the user's scheduled live sessions in a pull-to-refresh list that loads one page at a time
 * from the calendar endpoint, and lets a session be started once its start time is near. getData
 * fetches the current page and either appends it to the shared list or, on page 1, replaces the
 * list, then refreshes the adapter. The pull listeners move the page counter before each fetch,
 * and the completion handler turns off pull-up once the last page is reached. The adapter draws
 * each entry and enables its start button by time. That button posts the live id and, on success,
 * opens LiveActivity with the returned stream and login details and closes this screen.
 */
package com.renvovel.graceconsultant.player.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.library.PullToRefreshBase;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.live.LiveActivity;
import com.renvovel.graceconsultant.player.module.usercenter.MyScheduleInfo;
import com.renvovel.graceconsultant.player.module.usercenter.MyScheduleModule;
import com.renvovel.graceconsultant.player.module.usercenter.StartLiveModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyScheduleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The 1-based page that the next getData asks for: pull-down resets it to 1, pull-up
     * increments it, and a failed pull-up steps it back.
     */
    private int page = 1;
    private CustomWaitDialog waitDialog;
    /**
     * Page count from the last successful response. While it is still 0, complete sees page >=
     * totalPage for any page.
     */
    private int totalPage;
    private MyScheduleAdapter scheduleAdapter;
    /**
     * Shared by getData, which fills it in page order, and the adapter, which reads rows from it
     * by position.
     */
    private ArrayList<MyScheduleInfo> list = new ArrayList<>();
    private PullToRefreshListView pullToRefreshListView;
    /**
     * One Date reused for every row: getView resets it with setTime before formatting, so it holds
     * no per-row state.
     */
    private Date date = new Date();
    /**
     * Full date and time with Chinese year, month and day markers, used for rows that are not
     * today; formatToday gives the time alone for today's rows.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private SimpleDateFormat formatToday = new SimpleDateFormat("HH:mm");

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // 上拉加载，下拉刷新
        scheduleAdapter = new MyScheduleAdapter();
        pullToRefreshListView.setAdapter(scheduleAdapter);
        waitDialog = new CustomWaitDialog(this);
        // The first load runs before the refresh listener is attached and uses the initial page 1.
        getData();
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        getData();
                        // complete may have narrowed the mode to pull-down only on the last page,
                        // so a refresh from page 1 turns pull-up back on.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is advanced before the fetch; failure undoes this so the same
                        // page is retried.
                        page++;
                        getData();
                    }
                });
    }

    private void getData() {
        // During a pull gesture the list's own refresh indicator is already showing, so the wait
        // dialog is only for the initial load.
        if (!pullToRefreshListView.isRefreshing()) {
            waitDialog.show();
        }
        HttpUtil.httpGet("https://server.example/v2/live/calendar?page=" + page + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<MyScheduleModule>() {
            @Override
            public void success(MyScheduleModule data) {
                if (data != null) {
                    if (data.getCode() == 0) {
                        if (data.getData() != null && data.getData().getList() != null) {
                            // Page 1 replaces the contents, so a pull-down refresh does not
                            // duplicate rows already loaded.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(data.getData().getList());
                            totalPage = data.getData().getPageCount();
                            scheduleAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A nonzero code shows the server message and returns early, which skips
                        // the empty-state check below.
                        ViewUtils.showMiddleToast(data.getMsg());
                        return;
                    }
                }
                // Reached when data is null or its list is null as well as on success. If nothing
                // has been loaded, the list is swapped for the no-data view, and nothing in this
                // class shows the list again.
                if (list.size() == 0) {
                    findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete() {
                waitDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                // For example, after page 3 of 3 loads, only pull-down stays enabled, so no
                // request is made for a page 4.
                if (page >= totalPage) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void failure(NetworkError error) {
                // a failed pull-up has not loaded its page, so the next one asks for it again
                if (page > 1) {
                    page--;
                }
                // The pull indicator is closed half a second later instead of at once; the wait
                // dialog is dismissed right away.
                pullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }, 500);
                waitDialog.dismiss();
                super.failure(error);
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

    /**
     * Reads rows straight from list by position. getItem and getItemId return fixed values.
     */
    public class MyScheduleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view, and caches its three views in a
            // tag so that reuse skips findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_myschedule, null);
                viewHolder = new ViewHolder();
                viewHolder.btn_start = (Button) convertView.findViewById(R.id.btn_start);
                viewHolder.created_at_time = (TextView) convertView.findViewById(R.id.created_at_time);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below can capture this row's entry.
            final MyScheduleInfo myScheduleInfo = list.get(position);
            viewHolder.title.setText(myScheduleInfo.getTitle());
            // 开始前15分钟内才允许开播
            if (!TextUtils.isEmpty(myScheduleInfo.getCreated_at())
                    && Long.parseLong(myScheduleInfo.getCreated_at()) - System.currentTimeMillis() / 1000 < 900) {
                // created_at is in seconds, so the current time is divided by 1000 before
                // subtracting. For example, a start 600 s away gives 600 < 900 and the button is
                // enabled, while one 1200 s away stays disabled. A start that has already passed
                // gives a negative difference and is also enabled.
                viewHolder.btn_start.setBackgroundResource(R.drawable.shape_schedule_button_orange);
                viewHolder.btn_start.setEnabled(true);
                // A new listener is set on each bind, so a recycled button always starts the live
                // id of the row it now shows.
                viewHolder.btn_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!waitDialog.isShowing()) {
                            waitDialog.show();
                        }
                        // This request is built and sent with OkHttp directly as a multipart form
                        // carrying live_id, not through HttpUtil.
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        builder.addFormDataPart("live_id", myScheduleInfo.getLive_id());
                        MultipartBody requestBody = builder.build();
                        Request request = new Request.Builder()
                                .url("https://server.example/v2/live/start-live?access-token=" + FileUtils.getShareString("token"))
                                .post(requestBody)
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        client.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                waitDialog.dismiss();
                                ViewUtils.showMiddleToast("网络异常");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                waitDialog.dismiss();
                                if (response != null) {
                                    StartLiveModule data = null;
                                    try {
                                        // The body can only be read once. If parsing throws, data
                                        // stays null and the branches below treat the response as
                                        // a failure.
                                        data = new Gson().fromJson(response.body().string(), StartLiveModule.class);
                                    } catch (JsonParseException e) {
                                        // not JSON, e.g. an error page; shown as a network failure below
                                    }
                                    if (data != null && data.getCode() == 0) {
                                        Intent intent = new Intent(MyScheduleActivity.this, LiveActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("rtmp", data.getData().getRtmp());
                                        intent.putExtra("group_id", data.getData().getGroup_id());
                                        intent.putExtra("username", data.getData().getUsername());
                                        intent.putExtra("password", data.getData().getPassword());
                                        intent.putExtra("live_id", data.getData().getLive_id());
                                        startActivity(intent);
                                        // This screen closes once the live screen has been
                                        // started.
                                        finish();
                                    } else if (response.code() == 401) {
                                        ViewUtils.showMiddleToast("此账号在其他手机上登录过,请重新登录!");
                                        sendBroadcast(new Intent("com.gracepay.action.login"));
                                    } else {
                                        // Falls back to the generic network message when the body
                                        // could not be parsed.
                                        ViewUtils.showMiddleToast(data != null ? data.getMsg() : "网络异常");
                                    }
                                } else {
                                    ViewUtils.showMiddleToast("网络异常");
                                }
                            }
                        });
                    }
                });
            } else {
                viewHolder.btn_start.setBackgroundResource(R.drawable.shape_schedule_button_grey);
                // A disabled button does not deliver clicks, even if a recycled view still holds a
                // listener from an earlier row.
                viewHolder.btn_start.setEnabled(false);
            }
            if (!TextUtils.isEmpty(myScheduleInfo.getCreated_at())) {
                // Seconds are turned into milliseconds for Date, for example 1700000000 becomes
                // 1700000000000.
                date.setTime(Long.parseLong(myScheduleInfo.getCreated_at()) * 1000);
                if (DateUtils.isToday(date.getTime())) {
                    viewHolder.created_at_time.setText("今天 " + formatToday.format(date));
                } else {
                    viewHolder.created_at_time.setText(format.format(date));
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView title, created_at_time;
            Button btn_start;
        }
    }
}
