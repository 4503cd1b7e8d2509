/*
 * Shows one refund's details, taken from Intent extras, and lets the user file an appeal against
 * it. onCreate copies seven string extras into fields before initView puts them into the labels,
 * and the name label falls back to the id. Clicks go through onClick: back closes the page, and
 * the report row opens CommitViewReportActivity with type 0. The button posts refund_id and the
 * trimmed appeal text to the complaints endpoint with the stored token. The page finishes only
 * when the reply has code 0 and data "1".
 */
package com.renvovel.graceconsultant.player.appeal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.consultant.CommitViewReportActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppealDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backImage=null;
	/**
	 * Passed to onPageStart in onResume and onPageEnd in onPause, so both calls report the same
	 * page.
	 */
	private final String mPageName = "AppealDetailActivity";
	private Context mContext = null;
	private TextView tv_refund_name=null;
	private TextView tv_refund_money=null;
	private TextView tv_refund_date=null;
	private TextView tv_refund_reason=null;
	private LinearLayout ll_show_report=null;
	private EditText et_appeal_reason=null;
	private TextView tv_appeal_date=null;
	private Button appealButton=null;
	/**
	 * These fields are filled only from Intent extras, and any of them is null if the caller left
	 * that extra out.
	 */
	private String id=null;
	private String name=null;
	private String money=null;
	private String time=null;
	private String reason=null;
	private String refund_time=null;
	private String refund_id=null;

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_appeal_detail);

		// The extras must be read before initView, which copies them straight into the labels.
		id=getIntent().getStringExtra("id");
		name=getIntent().getStringExtra("name");
		money=getIntent().getStringExtra("money");
		time=getIntent().getStringExtra("time");
		reason=getIntent().getStringExtra("reason");
		refund_time=getIntent().getStringExtra("refund_time");
		refund_id=getIntent().getStringExtra("refund_id");

		initView();
		mContext = this;
	}

	private void initView() {
		backImage= (LinearLayout) findViewById(R.id.backImage);
		backImage.setOnClickListener(this);
		ll_show_report= (LinearLayout) findViewById(R.id.ll_show_report);
		ll_show_report.setOnClickListener(this);
		appealButton= (Button) findViewById(R.id.appealButton);
		appealButton.setOnClickListener(this);

		tv_refund_name= (TextView) findViewById(R.id.tv_refund_name);
		// A null or empty name shows the id instead.
		if(!TextUtils.isEmpty(name)){
			tv_refund_name.setText(name);
		}else{
			tv_refund_name.setText(id);
		}

		tv_refund_money= (TextView) findViewById(R.id.tv_refund_money);
		tv_refund_money.setText(money);

		tv_refund_date= (TextView) findViewById(R.id.tv_refund_date);
		tv_refund_date.setText(time);

		tv_refund_reason= (TextView) findViewById(R.id.tv_refund_reason);
		tv_refund_reason.setText(reason);

		et_appeal_reason= (EditText) findViewById(R.id.et_appeal_reason);

		tv_appeal_date= (TextView) findViewById(R.id.tv_appeal_date);
		// The appeal date label shows refund_time, not time.
		tv_appeal_date.setText(refund_time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backImage:
				finish();
				break;
			case R.id.ll_show_report:
				showReport();
				break;
			case R.id.appealButton:
				appeal();
				break;
		}
	}

	private void appeal(){
		// Whitespace-only input trims to "" and gives the empty-reason toast, so no request is
		// sent.
		if (!TextUtils.isEmpty(et_appeal_reason.getText().toString().trim())){
			HashMap<String,String> map=new HashMap<>();
			map.put("refund_id",refund_id);
			map.put("complaint",et_appeal_reason.getText().toString().trim());
			// The request runs asynchronously and results arrive in success. The token is read
			// from shared storage on every call and appended as a query parameter.
			HttpUtil.http("https://api.consult.example/v1/usercenter/complaints?access-token="+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
				@Override
				public void success(PostModule data) {
					super.success(data);
					// A reply with code 0 and data "1" counts as a successful appeal and closes
					// the page. Code 0 with any other data shows the failure toast. A nonzero code
					// shows the server's message.
					if (data.getCode()==0){
						if (data.getData().equals("1")){
							showToast("申诉成功");
							AppealDetailActivity.this.finish();
						}else{
							showToast("申诉失败");
						}
					}else{
						showToast(data.getMsg());
					}
				}
			});
		}else{
			showToast("申诉理由不能为空");
		}

	}

	private void showReport() {
		Intent intent =new Intent(this, CommitViewReportActivity.class);
		// No content, problem or level extras are added, so the report page starts with null text
		// and empty lists.
		intent.putExtra("type",0);
		startActivity(intent);
	}
}
