/*
 * Shows the user's account income: today's income, balance, total income and a bar chart over five
 * weeks. onCreate binds the views, wires the back button and calls initData, which shows a wait
 * dialog and requests the account summary with the stored token. The success callback fills the
 * texts and scales each bar against the largest weekly total, and every callback closes the
 * dialog. The balance from the last successful load is handed to the withdrawal screen, and a
 * result of 1 from that screen triggers initData again. Leaving through the back button sends a
 * refresh broadcast before the page finishes.
 */
package com.renvovel.graceconsultant.player.income;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.usercenter.IncomeModule;
import com.renvovel.graceconsultant.player.module.usercenter.IncomeWeekInfo;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;
import com.renvovel.graceconsultant.player.view.HistogramView;
import com.umeng.analytics.MobclickAgent;

/**
 * 收入明细页面
 */
public class IncomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set at the end of onCreate and read by the analytics calls in onResume and onPause, which
     * run after onCreate has returned.
     */
    private Context mContext;
    // 返回按钮
    private LinearLayout backImage = null;
    // 每周收入柱状图
    private HistogramView hv_week1 = null;
    private HistogramView hv_week2 = null;
    private HistogramView hv_week3 = null;
    private HistogramView hv_week4 = null;
    private HistogramView hv_week5 = null;
    // 每周金额
    private TextView tv_week1_money = null;
    private TextView tv_week2_money = null;
    private TextView tv_week3_money = null;
    private TextView tv_week4_money = null;
    private TextView tv_week5_money = null;
    // 日期
    private TextView tv_week1 = null;
    private TextView tv_week2 = null;
    private TextView tv_week3 = null;
    private TextView tv_week4 = null;
    private TextView tv_week5 = null;
    // 当前周期
    private TextView tv_month = null;
    private TextView tv_today_income = null;

    private TextView tv_balance = null;
    private TextView tv_total_income = null;

    /**
     * User money from the last successful load. It stays 0 until one arrives and is sent as the
     * "balance" extra to the withdrawal screen.
     */
    private double balance;

    // 收入最大值
    private double max = 1;

    // 页面统计名称
    private final String mPageName = "IncomeActivity";

    /**
     * Shown at the start of each initData call and dismissed by whichever callback ends that
     * request.
     */
    private CustomWaitDialog customWaitDialog = null;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        // Must exist before initData runs, since initData shows the dialog at once.
        customWaitDialog = new CustomWaitDialog(this);
        initView();
        initEvent();
        initData();
        mContext = this;
    }

    /**
     * Binds every view by id and gives each of the five week bars its own fill color. It has to
     * run before initEvent and initData, which use these fields.
     */
    private void initView() {
        tv_today_income = (TextView) findViewById(R.id.tv_today_income);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_total_income = (TextView) findViewById(R.id.tv_total_income);

        hv_week1 = (HistogramView) findViewById(R.id.hv_week1);
        hv_week1.setRateBackgroundColor("#ffcd67");
        hv_week1.setOrientation(1);
        hv_week2 = (HistogramView) findViewById(R.id.hv_week2);
        hv_week2.setRateBackgroundColor("#f0fb5f");
        hv_week2.setOrientation(1);
        hv_week3 = (HistogramView) findViewById(R.id.hv_week3);
        hv_week3.setRateBackgroundColor("#6cf9b9");
        hv_week3.setOrientation(1);
        hv_week4 = (HistogramView) findViewById(R.id.hv_week4);
        hv_week4.setRateBackgroundColor("#40f8ff");
        hv_week4.setOrientation(1);
        hv_week5 = (HistogramView) findViewById(R.id.hv_week5);
        hv_week5.setRateBackgroundColor("#5fd4ff");
        hv_week5.setOrientation(1);


        tv_week1_money = (TextView) findViewById(R.id.tv_week1_money);
        tv_week2_money = (TextView) findViewById(R.id.tv_week2_money);
        tv_week3_money = (TextView) findViewById(R.id.tv_week3_money);
        tv_week4_money = (TextView) findViewById(R.id.tv_week4_money);
        tv_week5_money = (TextView) findViewById(R.id.tv_week5_money);

        tv_week1 = (TextView) findViewById(R.id.tv_week1);
        tv_week2 = (TextView) findViewById(R.id.tv_week2);
        tv_week3 = (TextView) findViewById(R.id.tv_week3);
        tv_week4 = (TextView) findViewById(R.id.tv_week4);
        tv_week5 = (TextView) findViewById(R.id.tv_week5);

        // 返回按钮
        backImage = (LinearLayout) findViewById(R.id.backImage);


        tv_month = (TextView) findViewById(R.id.tv_month);
    }

    /**
     * Routes back-button clicks to onClick, where they send the refresh broadcast and close the
     * page.
     */
    private void initEvent() {
        // 返回按钮点击事件
        backImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);            //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * 初始化獲取數據
     */
    public void initData() {
        // Success, error and failure each dismiss the dialog, so every outcome of the request
        // closes it.
        customWaitDialog.show();
        // Appends the token kept in shared storage to the request. The answer is parsed into
        // IncomeModule and delivered to one of the three callbacks below.
        HttpUtil.httpGet("https://api.example/v1/usercenter/account?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<IncomeModule>() {
            @Override
            public void success(IncomeModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // Code 0 marks a usable answer. Any other code only empties the bars and leaves
                // the texts as an earlier load set them.
                if (data.getCode() == 0) {
                    tv_today_income.setText(Utils.moneyFormatQuantile(data.getData().getToday()));

                    balance = data.getData().getUser_money();
                    tv_balance.setText(Utils.moneyFormatQuantile(balance));
                    tv_total_income.setText("累计收入: " + Utils.moneyFormatQuantile(data.getData().getTotal_money()) + "元");

                    //收入范围
                    tv_month.setText(data.getData().getRange());
                    // An empty date string makes the slot read as the current week; a week missing
                    // from the answer keeps its label.
                    if (data.getData().getOne() != null && TextUtils.isEmpty(data.getData().getOne().getDate())) {
                        tv_week1.setText("本周");
                    } else if (data.getData().getOne() != null) {
                        tv_week1.setText(data.getData().getOne().getDate());
                    }
                    if (data.getData().getTwo() != null && TextUtils.isEmpty(data.getData().getTwo().getDate())) {
                        tv_week2.setText("本周");
                    } else if (data.getData().getTwo() != null) {
                        tv_week2.setText(data.getData().getTwo().getDate());
                    }
                    if (data.getData().getThree() != null && TextUtils.isEmpty(data.getData().getThree().getDate())) {
                        tv_week3.setText("本周");
                    } else if (data.getData().getThree() != null) {
                        tv_week3.setText(data.getData().getThree().getDate());
                    }
                    if (data.getData().getFour() != null && TextUtils.isEmpty(data.getData().getFour().getDate())) {
                        tv_week4.setText("本周");
                    } else if (data.getData().getFour() != null) {
                        tv_week4.setText(data.getData().getFour().getDate());
                    }
                    if (data.getData().getFive() != null && TextUtils.isEmpty(data.getData().getFive().getDate())) {
                        tv_week5.setText("本周");
                    } else if (data.getData().getFive() != null) {
                        tv_week5.setText(data.getData().getFive().getDate());
                    }


                    //金额
                    if (data.getData().getOne() != null) {
                        // Each slot shows its formatted total, or 0.00 when that week is missing
                        // from the answer.
                        tv_week1_money.setText(Utils.moneyFormat(data.getData().getOne().getTotal()));
                    } else {
                        tv_week1_money.setText("0.00");
                    }
                    if (data.getData().getTwo() != null) {
                        tv_week2_money.setText(Utils.moneyFormat(data.getData().getTwo().getTotal()));
                    } else {
                        tv_week2_money.setText("0.00");
                    }
                    if (data.getData().getThree() != null) {
                        tv_week3_money.setText(Utils.moneyFormat(data.getData().getThree().getTotal()));
                    } else {
                        tv_week3_money.setText("0.00");
                    }
                    if (data.getData().getFour() != null) {
                        tv_week4_money.setText(Utils.moneyFormat(data.getData().getFour().getTotal()));
                    } else {
                        tv_week4_money.setText("0.00");
                    }
                    if (data.getData().getFive() != null) {
                        tv_week5_money.setText(Utils.moneyFormat(data.getData().getFive().getTotal()));
                    } else {
                        tv_week5_money.setText("0.00");
                    }


                    // max becomes the largest of the five weekly totals, with missing weeks
                    // counted as 0, so the biggest week draws a full bar. For totals 50, 200, 0,
                    // 100 and a missing fifth week, max is 200 and the bars get 0.25, 1, 0, 0.5
                    // and 0.
                    max = weekTotal(data.getData().getOne());
                    if (max < weekTotal(data.getData().getTwo()))
                        max = weekTotal(data.getData().getTwo());
                    if (max < weekTotal(data.getData().getThree()))
                        max = weekTotal(data.getData().getThree());
                    if (max < weekTotal(data.getData().getFour()))
                        max = weekTotal(data.getData().getFour());
                    if (max < weekTotal(data.getData().getFive()))
                        max = weekTotal(data.getData().getFive());
                    //各周收入占最大值的比例
                    if (max != 0) {
                        hv_week1.setProgress(weekTotal(data.getData().getOne()) / max);
                        hv_week2.setProgress(weekTotal(data.getData().getTwo()) / max);
                        hv_week3.setProgress(weekTotal(data.getData().getThree()) / max);
                        hv_week4.setProgress(weekTotal(data.getData().getFour()) / max);
                        hv_week5.setProgress(weekTotal(data.getData().getFive()) / max);
                    } else {
                        // When every total is 0, dividing by max would give NaN, so all bars are
                        // set empty instead.
                        hv_week1.setProgress(0d);
                        hv_week2.setProgress(0d);
                        hv_week3.setProgress(0d);
                        hv_week4.setProgress(0d);
                        hv_week5.setProgress(0d);
                    }

                } else {
                    hv_week1.setProgress(0d);
                    hv_week2.setProgress(0d);
                    hv_week3.setProgress(0d);
                    hv_week4.setProgress(0d);
                    hv_week5.setProgress(0d);
                }
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                // A server-reported error only closes the dialog. The views keep whatever an
                // earlier load put there.
                customWaitDialog.dismiss();
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                // A network failure is handled the same way as an error: no retry, only closing
                // the dialog.
                customWaitDialog.dismiss();
            }
        });
    }

    /** A week missing from the answer counts as a week without income. */
    private static double weekTotal(IncomeWeekInfo week) {
        return week != null ? week.getTotal() : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toAccount:
                startActivity(new Intent(this, AccountListActivity.class));
                break;
            case R.id.btn_toCash:
                // Opens withdrawal with the current balance and request code 0, which
                // onActivityResult matches before it reloads.
                Intent intent = new Intent(this, AlipayCashActivity.class);

                intent.putExtra("balance", balance);
                startActivityForResult(intent, 0);
                break;
            // 返回按钮
            case R.id.backImage:
                // Sends the refresh_main action as a broadcast, then finishes this page.
                Intent intentRefresh = new Intent("com.gracepay.action.refresh_main");
                sendBroadcast(intentRefresh);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when both the request code is 0 and the result code is 1. Any other result
        // leaves the shown figures unchanged.
        if (requestCode == 0 && resultCode == 1) {
            // 刷新数据
            initData();
        }
    }
}
