/*
 * Shows a paged list of evaluations with an overall star rating. Each page is fetched with a token
 * from shared storage and parsed by Gson into EvaluationModel. Page 1 replaces the rows and sets
 * the overall rating, and later pages are appended. mDatas is the same list object the adapter
 * reads, so rows change in place and then notifyDataSetChanged is called. mPage is the shared page
 * cursor: pull-to-refresh resets it to 1, load-more raises it before the request, and a failed
 * later page lowers it again.
 */
package com.renvovel.graceconsultant.player.evaluation;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.module.usercenter.EvaluationModel;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.view.CustomStarView;
import com.renvovel.graceconsultant.player.view.recyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 类名 活动-评价
 */

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView mXrcvEvaluation;
    private RelativeLayout mRl_evaluation_empty_view;
    private DisplayImageOptions mImageOptions = null;

    // 加载页面显示的等待
    private CustomWaitDialog mCustomWaitDialog;

    //页数
    private int mPage = 1;
    //每页条数
    private int mPageSize = 10;
    //总页数
    private int mPageCount;
    /**
     * The adapter gets this exact list object. It is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing current rows.
     */
    private List<EvaluationModel.DataBean.ListBean> mDatas = new ArrayList<>();
    private EvaluationItemAdapter mEvaluationItemAdapter;

    //总评分：无或等级
    private TextView mTv_evalution_composite_nodata;
    private CustomStarView mCsv_evalution_composite;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_ativity);
        init();
    }

    /**
     * Views must be looked up first because initData sets the adapter on mXrcvEvaluation.
     * initEvent then attaches the loading listener.
     */
    private void init() {
        initView();
        initData();
        initEvent();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {

        //回退返回
        findViewById(R.id.ll_evaluation_back).setOnClickListener(this);

        //空数据
        mRl_evaluation_empty_view = (RelativeLayout) findViewById(R.id.rl_evaluation_empty_view);

        //总评分：无或等级
        mTv_evalution_composite_nodata = (TextView) findViewById(R.id.tv_evalution_composite_nodata);
        mCsv_evalution_composite = (CustomStarView) findViewById(R.id.csv_evalution_composite);

        //列表
        mXrcvEvaluation = (XRecyclerView) findViewById(R.id.xrecyclerview_evaluation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mXrcvEvaluation.setLayoutManager(layoutManager);

        //等待框
        mCustomWaitDialog = new CustomWaitDialog(this);
        // The dialog opens before the first request. It is closed on a network error, on an error
        // answer or on a successful first page, but not on a later page.
        mCustomWaitDialog.show();
    }


    /**
     * The request is queued before the adapter is created. A response reaches analysisNetData or
     * loadMoreData, and both call notifyDataSetChanged, so the adapter must be set by then.
     */
    private void initData() {
        initNetData();
        mEvaluationItemAdapter = new EvaluationItemAdapter(mDatas);
        mXrcvEvaluation.setAdapter(mEvaluationItemAdapter);
    }

    /**
     * Sends a GET with the current page and page size as strings, for example page=2 and
     * page_size=10. The response decides whether the rows are replaced, appended, or the request
     * counts as failed.
     */
    private void initNetData() {
        OkHttpUtils
                .get()
                .url("https://api.service.example/v2/usercenter/evaluate-list")
                .addParams("access-token", FileUtils.getShareString("token"))
                .addParams("page", mPage + "")
                .addParams("page_size", mPageSize + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络出错,请稍后重试");

                        //关闭等待加载
                        if (mCustomWaitDialog != null && mCustomWaitDialog.isShowing()) {
                            mCustomWaitDialog.dismiss();
                        }

                        // Ends the loading state that onRefresh or onLoadMore started, so the list
                        // can trigger another request.
                        mXrcvEvaluation.refreshComplete();
                        // 加载更多失败时，下次仍请求这一页
                        if (mPage > 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null body does nothing here, so the dialog and the list's loading
                        // state stay as they are.
                        if (response != null) {
                            Gson gson = new Gson();
                            EvaluationModel evaluationMode = gson.fromJson(response, EvaluationModel.class);

                            // The code "0" together with a non-null data object counts as success.
                            // Anything else shows the server message as a toast and ends the wait
                            // as a network error does.
                            if (TextUtils.equals("0", evaluationMode.getCode()) && evaluationMode.getData() != null) {
                                // Page 1 means the first load or a pull-to-refresh, so the rows
                                // are replaced. Any other page is a load-more.
                                if (mPage == 1) {
                                    if (mCustomWaitDialog != null && mCustomWaitDialog.isShowing()) {
                                        mCustomWaitDialog.dismiss();
                                    }
                                    analysisNetData(evaluationMode.getData());
                                } else {
                                    loadMoreData(evaluationMode.getData());
                                }
                            } else {
                                showToast(evaluationMode.getMsg());
                                if (mCustomWaitDialog != null && mCustomWaitDialog.isShowing()) {
                                    mCustomWaitDialog.dismiss();
                                }
                                mXrcvEvaluation.refreshComplete();
                                if (mPage > 1) {
                                    mPage--;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * mPage was already raised by onLoadMore. Example: with pageCount 3, page 3 is appended, while
     * page 4 only turns on the no-more state and adds nothing. The adapter is notified in both
     * cases.
     */
    private void loadMoreData(EvaluationModel.DataBean data) {
        if (mPage <= data.getPageCount()) {
            mDatas.addAll(data.getList());
            mXrcvEvaluation.refreshComplete();
        } else {
            mXrcvEvaluation.setNoMore(true);
        }
        mEvaluationItemAdapter.notifyDataSetChanged();
    }

    /**
     * A level of 0 shows the "none" text in place of the stars. Any other level is passed to the
     * star view.
     */
    private void analysisNetData(EvaluationModel.DataBean data) {
        // An empty first page only ends the refresh. The empty view stays visible and the current
        // rows are kept.
        if (data.getList().size() != 0) {
            //读取有数据
            mRl_evaluation_empty_view.setVisibility(View.GONE);

            //判断总评
            if (data.getLevel() == 0) {
                mTv_evalution_composite_nodata.setVisibility(View.VISIBLE);
                mCsv_evalution_composite.setVisibility(View.GONE);
            } else {
                mTv_evalution_composite_nodata.setVisibility(View.GONE);
                mCsv_evalution_composite.setVisibility(View.VISIBLE);
                mCsv_evalution_composite.setCurrentChoose(data.getLevel());
            }

            // Clearing before adding swaps in the fresh first page, so a refresh after several
            // load-mores starts again from page 1's rows.
            mPageCount = data.getPageCount();
            mDatas.clear();
            mDatas.addAll(data.getList());
            mXrcvEvaluation.refreshComplete();
            mEvaluationItemAdapter.notifyDataSetChanged();
        } else {
            mXrcvEvaluation.refreshComplete();
        }
    }


    private void initEvent() {
        mXrcvEvaluation.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                mPage = 1;
                // Turns load-more back on after an earlier run reached the last page.
                mXrcvEvaluation.setNoMore(false);
                initNetData();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                mPage++;
                // The page was raised before this call so the request asks for the next page.
                // onError and the failure branch lower it again.
                initNetData();
            }
        });
    }

    /**
     * Only the back row is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_evaluation_back:
                finish();
                break;
        }
    }

}
