/*
 * Shows a title-less dialog with a text field and confirm/cancel buttons for entering custom text.
 * Confirm hands non-empty input to the callBackListener and closes the dialog. Empty input keeps
 * the dialog open and shows a toast. Cancel closes the dialog without reporting anything.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

/**
 * 自定义弹出文本内容
 *
 */
public class InputDialog extends Dialog implements View.OnClickListener {
	private Context mContext = null;
	private Button mBtn_confirm_input_dialog = null;
	private Button mBtn_cancel_input_dialog = null;
	private EditText mEt_input_content = null;
	private String mInputText = null;
	private callBackListener mCallBackListener = null;

	public InputDialog(Context context) {
		super(context);
		mContext = getContext();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// 去掉dialog标题 注意：该语句只有在没有显示之前才可以调用。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//背景颜色透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View mView = getLayoutInflater().inflate(R.layout.dialog_fsr_input, null);
		mEt_input_content = (EditText) mView.findViewById(R.id.et_input_content);
		mBtn_confirm_input_dialog = (Button) mView.findViewById(R.id.btn_confirm_input_dialog);
		mBtn_cancel_input_dialog = (Button) mView.findViewById(R.id.btn_cancel_input_dialog);
		/** 设置显示视图 */
		setContentView(mView);

		mBtn_confirm_input_dialog.setOnClickListener(this);
		mBtn_cancel_input_dialog.setOnClickListener(this);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_confirm_input_dialog:
				// The text is taken exactly as typed, so input made only of spaces counts as
				// non-empty.
				mInputText = mEt_input_content.getText().toString();
				if(!TextUtils.isEmpty(mInputText)){
					// The listener is called without a null check, so setCallBackListener must be
					// called before the user can confirm non-empty text.
					mCallBackListener.getInputText(mInputText);
					dismiss();
				}else {
					// The dialog stays open so the user can try again. The toast says the content
					// cannot be empty.
					ViewUtils.showMiddleToast("内容不能为空");
				}

				break;
			case R.id.btn_cancel_input_dialog:
				dismiss();
				break;
		}
	}

	/**
	 * 设置输入内容的回调
	 */
	public void setCallBackListener(callBackListener listener) {
		this.mCallBackListener = listener;
	}

	public interface callBackListener {

		void getInputText(String text);
	}
}
