/*
 * Shows a grid of preset avatars that the server returns for the user's sex, lets the user pick
 * one, and posts the pick to the server. onCreate reads the user object from the intent, starts
 * the list request and stores the current avatar path with its CDN prefix removed. The adapter
 * highlights the grid entry equal to that path. Both the grid's click handler and saveAvatar read
 * and write the shared avatar field. A wait dialog is shown before each request and dismissed in
 * all three response callbacks.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.AvatarModule;
import com.renvovel.graceconsultant.player.module.usercenter.UserImformationInfoNew;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.AvatarImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyAvatarActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backImage = null;
	private GridView gv_avatar = null;
	/**
	 * Starts empty, so the grid shows no cells until a successful response replaces this list.
	 */
	private List<String> avatarList = new ArrayList<>();
	private final String mPageName = "ModifyAvatarActivity";
	private AvatarAdapter adapter = null;
	/**
	 * Selected avatar path, or null when nothing is selected; getView compares it with list
	 * entries using equals, so it must be in the same form as those entries.
	 */
	private String avatar = null;
	private TextView tv_avatar_save = null;
	private UserImformationInfoNew info = null;
	private CustomWaitDialog customWaitDialog = null;
	private IntentFilter intentFilter = null;

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_avatar);
		customWaitDialog = new CustomWaitDialog(this);
		initView();
		backImage.setOnClickListener(this);
		tv_avatar_save.setOnClickListener(this);
		info = getIntent().getParcelableExtra("user");
		getData(info.getSex().getValue());
		if (info != null && info.getAvatar() != null) {
			avatar = info.getAvatar().getValue().replace("https://cdn.pictures.example/", "");
		}
	}

	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);
		gv_avatar = (GridView) findViewById(R.id.gv_avatar);
		// A transparent selector hides the grid's own press highlight, so only AvatarImageView's
		// click state marks the selection.
		gv_avatar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new AvatarAdapter();
		gv_avatar.setAdapter(adapter);
		tv_avatar_save = (TextView) findViewById(R.id.tv_avatar_save);
	}

	private void getData(String sex) {
		customWaitDialog.show();
		HttpUtil.httpGet("https://api.consult.example/v1/usercenter/avatar?sex=" + sex + "&&access-token="
				+ FileUtils.getShareString("token"), null, new ResHandler<AvatarModule>() {

			@Override
			public void success(AvatarModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				if (data != null && data.getCode() == 0) {
					// The field is replaced rather than filled, and the adapter reads avatarList
					// on every call, so notifying is enough to show the new list; a non-zero code
					// leaves the grid unchanged.
					avatarList = data.getData();
					adapter.notifyDataSetChanged();

				}
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				customWaitDialog.dismiss();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			finish();
			break;
		case R.id.tv_avatar_save:
			saveAvatar();
			break;
		default:
			break;
		}

	}

	private void saveAvatar() {
		// Also catches null, which is the value after the user taps the selected cell again to
		// clear it.
		if (TextUtils.isEmpty(avatar)) {
			ViewUtils.showMiddleToast("您还没有选择头像");
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("avatar", avatar);
			customWaitDialog.show();
			HttpUtil.http("https://api.consult.example/v1/config/save-avatars?access-token="
					+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {

				@Override
				public void success(PostModule data) {
					super.success(data);
					customWaitDialog.dismiss();
					if (data != null && data.getCode() == 0) {
						ViewUtils.showMiddleToast("头像修改成功");
						// Closes the screen only when the server returns code 0; otherwise it
						// stays open with the same selection.
						finish();
					}
				}

				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					customWaitDialog.dismiss();
				}

				@Override
				public void failure(NetworkError error) {
					super.failure(error);
					customWaitDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName); 
	}

	class Receive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.gracepay.action.clearSetting")) {
				finish();
			}

		}

	}

	/**
	 * Binds each avatarList entry to one grid cell, using a tag-held holder so recycled cells skip
	 * the findViewById lookup.
	 */
	private class AvatarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return avatarList.size();
		}

		@Override
		public Object getItem(int position) {
			return avatarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewItem item = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.griditem_avatar, null);
				item = new GridViewItem();
				item.iv_gv_avatar = (AvatarImageView) convertView.findViewById(R.id.iv_gv_avatar);
				convertView.setTag(item);
			} else {
				item = (GridViewItem) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("http://img.pictures.example" + avatarList.get(position).replace("_bg", ""),
					item.iv_gv_avatar);
			// The state is set both ways because a recycled cell still carries the click state of
			// the entry it showed before.
			if (avatarList.get(position).equals(avatar)) {
				item.iv_gv_avatar.setClick(true);
			} else {
				item.iv_gv_avatar.setClick(false);
			}
			final AvatarImageView iv = item.iv_gv_avatar;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected cell clears the choice in place. Tapping another cell
					// selects it and refreshes the grid, so the cell that was highlighted before
					// redraws unselected and only one stays marked.
					if (iv.getClick()) {
						avatar = null;
						iv.setClick(false);
					} else {
						avatar = avatarList.get(position);
						iv.setClick(true);
						adapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		private class GridViewItem {
			AvatarImageView iv_gv_avatar;
		}
	}
}
