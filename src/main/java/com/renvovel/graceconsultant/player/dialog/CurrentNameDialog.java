/*
 * Shows a dialog, three quarters of the screen wide, where the user picks either a real name or a
 * nickname radio button. checkButton preselects an option. Confirm reports the choice to the
 * CallBack as 0 for the real name or 1 for the nickname, and cancel only closes the dialog.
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
import android.widget.RadioButton;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

/**
 * 真名或昵称
 *
 */
public class CurrentNameDialog extends Dialog implements View.OnClickListener {

	private Button confirm ;
	private Button cancel;
	private RadioButton nick_name;
	private RadioButton real_name;
	private CallBack callBack = null;

	public CurrentNameDialog(Context context) {
		super(context);
		// 去掉dialog标题 注意：该语句只有在没有显示之前才可以调用。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//背景颜色透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = getLayoutInflater().inflate(R.layout.dialog_select_current_name, null);
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		nick_name = (RadioButton) view.findViewById(R.id.nick_name);
		real_name = (RadioButton) view.findViewById(R.id.real_name);
		/** 设置显示视图 */
		this.setContentView(view, new LinearLayout.LayoutParams((int) (ViewUtils.getScreenWidth(context) * 3.0 / 4), ViewGroup.LayoutParams.WRAP_CONTENT));

		// The content width set above is the screen width × 3/4, truncated to int, so 1080 px
		// gives 810 px.
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm:
				if (callBack != null) {
					// The real name is checked first. If neither button is checked, no callback
					// fires, but the dialog still closes below.
					if (real_name.isChecked()) {
						callBack.confirm(0);
					} else if (nick_name.isChecked()) {
						callBack.confirm(1);
					}
				}
				break;

			case R.id.cancel:

				break;

		}

		dismiss();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	public void setNick_name(String nick_name) {
		this.nick_name.setText(nick_name);
	}

	public void setReal_name(String real_name) {
		this.real_name.setText(real_name);
	}

	/**
	 * Maps 1 to the nickname and any other value, including 0, to the real name, matching the
	 * codes that confirm sends.
	 */
	public void checkButton(int currentName) {
		if (currentName == 1) {
			nick_name.setChecked(true);
		} else {
			real_name.setChecked(true);
		}
	}

	/**
	 * Finds the views through the dialog's content view, so this works only after the constructor
	 * has set it. It hides the cancel button and its divider.
	 */
	public void setSingleButton() {
		findViewById(R.id.cancel).setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);
	}

	public interface CallBack {
		void confirm(int position);

	}
}
