/*
 * Shows a sheet anchored to the bottom of the screen for choosing text to send: three preset
 * phrases, a custom-text entry and a drawing-board entry. Each choice goes to the
 * callBackListener, if one is set. The dialog closes after any click, and also on taps outside it.
 * init runs initView before initEvent because the listeners are attached to views that initView
 * looks up.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;

/**
 * 发送文本
 *
 */
public class FSRdialog extends Dialog implements View.OnClickListener {

	private Context mContext = null;
	private TextView mTv_fsr_defautl_1 = null;
	private TextView mTv_fsr_defautl_2 = null;
	private TextView mTv_fsr_defautl_3 = null;
	private TextView mTv_fsr_custom_text = null;
	private LinearLayout mLl_fsr_go_text = null;
	private LinearLayout mLl_fsr_show_text = null;
	private View mView = null;
	private String mSendText = null;
	private callBackListener mCallBackListener = null;

	public FSRdialog(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		initView();
		initEvent();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogFSTshow);
		getWindow().setGravity(Gravity.BOTTOM);
		// Must run before the setContentView below, because window features cannot be requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mView = getLayoutInflater().inflate(R.layout.dialog_fsr_start, null);
		mLl_fsr_show_text = (LinearLayout) mView.findViewById(R.id.ll_fsr_show_text);
		mLl_fsr_go_text = (LinearLayout) mView.findViewById(R.id.ll_fsr_go_text);
		mTv_fsr_custom_text = (TextView) mView.findViewById(R.id.tv_fsr_custom_text);
		mTv_fsr_defautl_1 = (TextView) mView.findViewById(R.id.tv_fsr_defautl_1);
		mTv_fsr_defautl_2 = (TextView) mView.findViewById(R.id.tv_fsr_defautl_2);
		mTv_fsr_defautl_3 = (TextView) mView.findViewById(R.id.tv_fsr_defautl_3);
		setContentView(mView);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 点击外部Dialog消失
		setCanceledOnTouchOutside(true);
		mLl_fsr_go_text.setOnClickListener(this);
		// Clicks on this container match no case in onClick, so they only dismiss the dialog.
		mLl_fsr_show_text.setOnClickListener(this);
		mTv_fsr_custom_text.setOnClickListener(this);
		mTv_fsr_defautl_1.setOnClickListener(this);
		mTv_fsr_defautl_2.setOnClickListener(this);
		mTv_fsr_defautl_3.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_fsr_go_text:
				if (mCallBackListener != null) {
					mCallBackListener.go2DrawBoard();
				}
				dismiss();
				break;
			// Only notifies the listener. The shared dismiss after the switch closes the dialog.
			case R.id.tv_fsr_custom_text:
				if (mCallBackListener != null) {
					mCallBackListener.go2Custom();
				}
				break;
			case R.id.tv_fsr_defautl_1:
				// Drops the first two characters of the preset label and sends the rest, so "1.OK"
				// gives "OK". The label must hold at least two characters, or substring throws.
				mSendText = mTv_fsr_defautl_1.getText().toString().substring(2);
				setTextCallback();

				break;
			case R.id.tv_fsr_defautl_2:
				mSendText = mTv_fsr_defautl_2.getText().toString().substring(2);
				setTextCallback();
				break;
			case R.id.tv_fsr_defautl_3:
				mSendText = mTv_fsr_defautl_3.getText().toString().substring(2);
				setTextCallback();
				break;
		}

		// Reached by every click, so the sheet always closes once a choice is made.
		dismiss();
	}

	/**
	 * Sends mSendText, the last preset chosen, to the listener if one is set.
	 */
	private void setTextCallback() {
		if (mCallBackListener != null) {
			mCallBackListener.getSendText(mSendText);
		}

	}

	public void setCallBackListener(callBackListener listener) {
		this.mCallBackListener = listener;
	}

	/**
	 * 自定义回调接口
	 */
	public interface callBackListener {
		void getSendText(String text);

		void go2Custom();

		void go2DrawBoard();
	}
}
