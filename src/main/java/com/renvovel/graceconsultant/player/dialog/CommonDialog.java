/*
 * Builds a reusable, title-less confirmation dialog from the common_dialog layout, sized to 80% of
 * the screen width, with either a confirm/cancel button pair or a single confirm button. Callers
 * set the texts and a CallBack before showing it. Every button click reports to that callback, if
 * one is set, and then dismisses the dialog.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {

	private TextView tv_title;
	private Button confirm = null;
	private Button cancel = null;
	private CallBack callBack = null;
	private TextView textView = null;
	private final Button mBtn_dialog_confirm_single;
	private final LinearLayout mLl_fsr_dialog_button;

	public CommonDialog(Context context) {
		super(context);
		// 去掉dialog标题 注意：该语句只有在没有显示之前才可以调用。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//背景颜色透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Inflated without a parent, so the width passed to setContentView below sets the dialog's
		// size.
		View view = getLayoutInflater().inflate(R.layout.common_dialog, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		textView = (TextView) view.findViewById(R.id.content);
		mBtn_dialog_confirm_single = (Button) view.findViewById(R.id.btn_dialog_confirm_single);
		mLl_fsr_dialog_button = (LinearLayout) view.findViewById(R.id.ll_fsr_dialog_button);
		/** 设置显示视图 */
		this.setContentView(view, new LinearLayout.LayoutParams((int) (ViewUtils.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

		// The content width set just above is 80% of the screen width, truncated to int, so 1080
		// px gives 864 px; the height wraps the content.
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);
		mBtn_dialog_confirm_single.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the confirm button and the single button call callBack.confirm(). A click with no
		// callback set still closes the dialog.
		switch (v.getId()) {
			case R.id.confirm:
				if (callBack != null) {
					callBack.confirm();
				}
				break;

			case R.id.cancel:
				if (callBack != null) {
					callBack.cancel();
				}
				break;
			case R.id.btn_dialog_confirm_single:
				if (callBack != null) {
					callBack.confirm();
				}
				break;

		}

		// Runs after every handled click, so the dialog never stays open after a button press.
		dismiss();
	}

	public void setTitleStr(String titleStr) {
		tv_title.setText(titleStr);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setContent(String content) {
		textView.setText(content);
	}

	public void setConfirmText(String confirmText) {
		confirm.setText(confirmText);
	}

	public void setCancelText(String cancelText) {
		cancel.setText(cancelText);
	}

	/**
	 * Switches to one-button mode by writing the message into the content view, hiding the
	 * confirm/cancel row and showing the single button. A click on that button reports confirm.
	 */
	public void setSingleDialog(String singleDialogText) {
		textView.setText(singleDialogText);
		mLl_fsr_dialog_button.setVisibility(View.GONE);
		mBtn_dialog_confirm_single.setVisibility(View.VISIBLE);
	}

	public void setSingleButton(String singleBtn) {
		mBtn_dialog_confirm_single.setText(singleBtn);
	}

	/**
	 * Receives the button results. confirm comes from either confirm button, and cancel comes only
	 * from the cancel button in the two-button row.
	 */
	public interface CallBack {
		void confirm();

		void cancel();
	}

}
