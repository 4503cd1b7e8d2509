/*
 * Shows a warning dialog at full screen width, with an explanation text and a flow layout of tags
 * built from a semicolon-separated label string. setContent fills both parts and can be called
 * again, because it clears the old tags first. The close button reports cancel through a
 * CommonDialog.CallBack and dismisses the dialog.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;

public class EarlyWarningDialog extends Dialog implements View.OnClickListener {
	private ImageButton cancel = null;
	/**
	 * Uses CommonDialog's callback type, and only its cancel method is called here.
	 */
	private CommonDialog.CallBack callBack = null;
	private TextView textView = null;

	private XCFlowLayout flowLayout;
	private LinearLayout.LayoutParams params;
	private View explainTitle;

	public EarlyWarningDialog(Context context) {
		super(context);
		// 去掉dialog标题 注意：该语句只有在没有显示之前才可以调用。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//背景颜色透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = getLayoutInflater().inflate(R.layout.dialog_early_warning, null);
		cancel = (ImageButton) view.findViewById(R.id.cancel);
		textView = (TextView) view.findViewById(R.id.content);
		flowLayout = (XCFlowLayout) view.findViewById(R.id.xcFlowlayout);
		explainTitle = view.findViewById(R.id.explainTitle);
		/** 设置显示视图 */
		this.setContentView(view, new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(context), LinearLayout.LayoutParams.MATCH_PARENT));

		cancel.setOnClickListener(this);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				if (callBack != null) {
					callBack.cancel();
				}
				break;

		}

		dismiss();
	}

	public void setCallBack(CommonDialog.CallBack callBack) {
		this.callBack = callBack;
	}

	public void setContent(String label, String content) {
		if (TextUtils.isEmpty(content)) {
			// The explanation heading is hidden when there is no content text, so an empty body
			// shows no heading.
			explainTitle.setVisibility(View.GONE);
		} else {
			explainTitle.setVisibility(View.VISIBLE);
		}
		textView.setText(content);
		// Removes the tags from any earlier call, so new tags replace them instead of being
		// appended.
		flowLayout.removeAllViews();
		if (!TextUtils.isEmpty(label)) {
			// These layout params are shared by every tag. addTag reads this field, so it must be
			// set before the loop runs.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = ViewUtils.Dp2Px(10.0F);
			params.bottomMargin = ViewUtils.Dp2Px(6.0F);

			// Splits on ";", so "a;;b" gives "a", "" and "b". addTag skips the empty piece, so two
			// tags appear.
			for (String s : label.split(";")) {
				addTag(s);
			}
		}

	}


	public interface CallBack {
		void cancel();

	}

	private void addTag(String content) {
		if (!TextUtils.isEmpty(content)) {
			// Each tag is an item_problems row whose first child holds the text and whose second
			// child is a divider, made invisible but still taking up space.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.item_problems, null);
			TextView ll_text_view = (TextView) ll.getChildAt(0);
			ll_text_view.setText(content);
			View ll_line = ll.getChildAt(1);
			ll_line.setVisibility(View.INVISIBLE);
			flowLayout.addView(ll, params);
		}
	}
}
