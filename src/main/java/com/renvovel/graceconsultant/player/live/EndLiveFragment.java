/*
 * Shows the summary screen when a live session ends. onCreateView inflates the layout, runs init
 * and then broadcasts a live-end action, so the broadcast goes out each time the view is created.
 * init runs initView first, which looks up the views and routes all four clicks to onClick, and
 * then initData, which writes the duration, gift count and audience count from the arguments or
 * from defaults. The three share icons act as one toggle group, and the button closes the host
 * activity.
 */
package com.renvovel.graceconsultant.player.live;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.util.ArrayList;

public class EndLiveFragment extends Fragment implements View.OnClickListener {
    private Activity mActivity;
    private View mView;
    private String mLive_giftNum;
    private String mLive_time;
    private String mAudienceNum;
    private String mLive_id;
    private TextView mTv_endlive_view_time;
    private TextView mTv_endlive_view_giftNum;
    private TextView mTv_endlive_view_audienceNum;
    private Button mBtn_enlive_view;
    private ImageView mIv_live_end_share_qq;
    private ImageView mIv_live_end_share_wb;
    private ImageView mIv_live_end_share_wx;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that onClick can finish the host activity later.
        this.mActivity = getActivity();
        this.mView = inflater.inflate(R.layout.fragment_end_live, null, false);
        // Must come after inflation, because initView looks up its views inside mView.
        init();
        // The broadcast is sent after init, so the summary views are already filled in when
        // receivers react to it.
        mActivity.sendBroadcast(new Intent("com.renvovel.graceconsultant.player.MESSAGE_LIVE_END"));
        return mView;
    }

    /*
    * 初始化
    * */
    private void init() {
        // Order matters: initData writes into the TextViews that initView assigns, so swapping the
        // two would call setText on null fields.
        initView();
        initData();
    }

    /*
    * 具体初始化实现
    * */
    private void initView() {
        mTv_endlive_view_time = (TextView) mView.findViewById(R.id.tv_endlive_view_time);
        mTv_endlive_view_giftNum = (TextView) mView.findViewById(R.id.tv_endlive_view_giftNum);
        mTv_endlive_view_audienceNum = (TextView) mView.findViewById(R.id.tv_endlive_view_audienceNum);
        mBtn_enlive_view = (Button) mView.findViewById(R.id.btn_enlive_view);
        mIv_live_end_share_qq = (ImageView) mView.findViewById(R.id.iv_live_end_share_qq);
        mIv_live_end_share_wb = (ImageView) mView.findViewById(R.id.iv_live_end_share_wb);
        mIv_live_end_share_wx = (ImageView) mView.findViewById(R.id.iv_live_end_share_wx);

        // Every listener is this fragment, so onClick tells the sources apart by view id.
        mBtn_enlive_view.setOnClickListener(this);
        mIv_live_end_share_qq.setOnClickListener(this);
        mIv_live_end_share_wb.setOnClickListener(this);
        mIv_live_end_share_wx.setOnClickListener(this);

    }

    /*
    * 具体数据实现
    * */
    private void initData() {
        // Must run first so that the three fields hold either the Bundle values or the defaults
        // before they are shown.
        initBundleData();
        mTv_endlive_view_giftNum.setText(mLive_giftNum);
        mTv_endlive_view_time.setText(mLive_time);
        mTv_endlive_view_audienceNum.setText(mAudienceNum);
    }

    /*
    * 获取Activity传过来的数据
    * */
    private void initBundleData() {
        Bundle endLiveBundle = getArguments();
        // Defaults apply only when there are no arguments at all. With a Bundle, a missing key
        // leaves its field null, because getString returns null.
        if (endLiveBundle!=null) {
            mLive_time = endLiveBundle.getString("live_time");
            mLive_giftNum = endLiveBundle.getString("live_giftNum");
            mAudienceNum = endLiveBundle.getString("audienceNum");
        }else {
            // Zero counts and a zero-length time in hours:minutes:seconds form.
            mLive_giftNum = "0";
            mLive_time = "00:00:00";
            mAudienceNum = "0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live_end_share_qq:
                checkSelected(mIv_live_end_share_qq);
                break;
            case R.id.iv_live_end_share_wb:
                checkSelected(mIv_live_end_share_wb);
                break;
            case R.id.iv_live_end_share_wx:
                checkSelected(mIv_live_end_share_wx);
                break;
            case R.id.btn_enlive_view:
                // Finishing the host activity also tears down this fragment.
                this.mActivity.finish();
                break;
        }

     }

    /*
    * 检查哪个图标被选中 控制是不是只能选中一个，不能多个
    * */
    private void checkSelected(ImageView iv_live) {
        // The toast appears on every icon tap, before the selection changes.
        ViewUtils.showMiddleToast("这个界面产品还没有确定......");
        ArrayList<ImageView> imageIvs = new ArrayList<ImageView>();
        imageIvs.add(mIv_live_end_share_qq);
        imageIvs.add(mIv_live_end_share_wb);
        imageIvs.add(mIv_live_end_share_wx);
        // Toggles the tapped icon and clears the other two, so at most one icon is ever selected.
        // For example, if QQ is selected and WB is tapped, WB becomes selected and QQ is cleared.
        // Tapping WB again deselects all three.
        for (ImageView imageIv : imageIvs) {
            if (imageIv == iv_live) {
                imageIv.setSelected(!iv_live.isSelected());
            }else {
                imageIv.setSelected(false);
            }
        }
    }
}
