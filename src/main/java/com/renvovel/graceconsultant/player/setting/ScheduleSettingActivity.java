/*
 * Lets the user pick cells from a grid of 168 labels and send the selection to the server.
 * onCreate builds the label list, attaches the adapter and loads the last saved set from the
 * "schedule" preferences into map. The adapter colours each cell from map, and tapping a cell
 * toggles that cell's entry in map. Submitting sends map to the server; if the reply carries data,
 * map's keys are stored as the new saved set and the screen closes. Leaving by the back control or
 * the back key compares map with the saved set, and a confirmation dialog appears only when they
 * differ.
 */
package com.renvovel.graceconsultant.player.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.GrapeGridview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleSettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backImage = null;
	/**
	 * Selected cell labels, each mapped to "1". The saved set's labels are put in when it is
	 * loaded, a label is added when its cell is tapped on, and removed when it is tapped off.
	 */
	HashMap<String, String> map = new HashMap<>();
	/**
	 * Every cell label in grid order, filled once by initList; the adapter reads it by position
	 * and nothing changes it afterwards.
	 */
	private List<String> list = new ArrayList<String>();
	private GrapeGridview gv_schedule = null;
	private Button commitButton = null;
	private CustomWaitDialog customWaitDialog = null;
	private Context mContext;
	private SharedPreferences sp = null;
	/**
	 * Labels stored by the last successful submit, read in initSet; back and onKeyDown compare map
	 * against it to find edits that were not sent.
	 */
	private Set<String> set = null;
	/**
	 * Set to true by the change checks in back and onKeyDown when map and set differ.
	 */
	private boolean isChange = false; 
	/**
	 * Decides in onKeyDown whether the back key is consumed (false) or passed on to the default
	 * handling (true).
	 */
	private boolean isFinish = true;
	private final String mPageName = "ScheduleSettingActivity";
	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		// The list is filled before the adapter is set because the adapter's getCount and getView
		// read it.
		initList();
		gv_schedule = (GrapeGridview) findViewById(R.id.gv_schedule);
		gv_schedule.setAdapter(new ScheduleAdapter());
		commitButton = (Button) findViewById(R.id.commitButton);
		commitButton.setOnClickListener(this);
		backImage = (LinearLayout) findViewById(R.id.backImage);
		backImage.setOnClickListener(this);
		customWaitDialog = new CustomWaitDialog(this);
		mContext = this;
		sp = getSharedPreferences("schedule", Context.MODE_PRIVATE);
		// Seeds map with the saved labels so cells that were already submitted show as selected.
		initSet();
	}
	public void initSet(){
		// With no stored value an empty set is used, so map starts empty and every cell is
		// unselected.
		if(sp.getStringSet("dateSet", null)==null){
			set = new HashSet<String>();
		}
		else{
			set = sp.getStringSet("dateSet", null);
		}
		for (String x : set) {
			map.put(x, "1");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			back();
			break;
		case R.id.commitButton:
			saveSchedule();
			break;

		default:
			break;
		}
	}
	private void back(){
		// A change is either a size difference or, at equal size, a map key missing from set;
		// equal sizes with every key present mean both hold the same labels. Example: set {a0-0}
		// and map {a1-0} have equal size, but a1-0 is not in set, so isChange becomes true.
		boolean sizeChanged =set.size()==map.size()?false:true;
		if(!sizeChanged){
			for(String key : map.keySet()){
				 if (set.contains(key)) {
				 } else {
					 isChange = true;
					 break;
				 }
			}
		}
		else
		{
			isChange = true;
		}
		// With no change the screen closes at once; otherwise a dialog lets the user leave
		// (finish) or stay (no action).
		if(!isChange){
			this.finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您对倾听日程的修改还未提交，是否继续返回？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}
		
	}
	private void saveSchedule() {
		customWaitDialog.show();
		Map<String,Object> params = new HashMap<String,Object>();
		// The whole map of label to "1" goes under the single "timing" key, and the token stored
		// under "token" is added to the request address.
		params.put("timing", map);
		HttpUtil.http("https://api.example/v1/config/set-timing?access-token=" + FileUtils.getShareString("token"), params, new ResHandler<PostModule>() {		
			@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Only a reply with non-null data counts as success: the selected labels become
				// the saved set and the screen closes. Otherwise the server's message is shown,
				// the screen stays open and the edits are kept.
				if (data.getData() != null) {
					ViewUtils.showMiddleToast("日程设置成功");		
					SharedPreferences.Editor edit = sp.edit();
					edit.putStringSet("dateSet",map.keySet());
					edit.commit();
					finish();
				} else
					ViewUtils.showMiddleToast(data.getMsg());
			}
			// On a network failure or an error reply only the wait dialog is closed; map and the
			// saved set stay as they were, so the user can submit again.
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
			}

			@Override
			public void error(String msg, HttpResponse res) {
				super.error(msg, res);
				customWaitDialog.dismiss();
			}
		});
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same change test as in back.
			boolean sizeChanged =set.size()==map.size()?false:true;
			if(!sizeChanged){
				for(String key : map.keySet()){
					 if (set.contains(key)) {
					 } else {
						 isChange = true;
						 break;
					 }
				}
			}
			else
			{
				isChange = true;
			}
			if(isChange){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您的倾听日程还未提交，是否继续返回？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isFinish = false;
					}
				});
				
				builder.show();
				// keep the activity open while the confirmation dialog is shown
				isFinish = false;
			}else{
				isFinish = true;
			}
			// Returning true consumes the key, so the activity stays open behind the dialog; with
			// no change the default handling runs, which closes the activity.
			if(!isFinish){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	/**
	 * Builds 24 groups of 7 labels "a{i}-{j}", with i from 0 to 6 inside each group and j from 0
	 * to 23 across the groups, 168 labels in all. Example: position 9 falls in group j=1 at i=2,
	 * giving "a2-1".
	 */
	private void initList() {
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-0");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-1");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-2");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-3");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-4");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-5");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-6");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-7");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-8");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-9");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-10");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-11");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-12");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-13");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-14");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-15");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-16");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-17");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-18");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-19");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-20");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-21");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-22");
		}
		for (int i = 0; i < 7; i++) {
			list.add("a" + i + "-23");
		}
	}

	/**
	 * Binds list to the grid and reuses recycled views through a ScheduleItem holder kept in each
	 * view's tag.
	 */
	private class ScheduleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScheduleItem item;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.griditem_schedule, null);
				item = new ScheduleItem();
				item.tv_schedule = (TextView) convertView.findViewById(R.id.tv_schedule);
				convertView.setTag(item);
			} else {
				item = (ScheduleItem) convertView.getTag();
			}
			item.tv_schedule.setText(list.get(position));
			// A cell shows selected exactly when map holds its label, so a recycled cell or a
			// rebind keeps the user's choice.
			item.tv_schedule.setHint(map.containsKey(item.tv_schedule.getText().toString()) ? "1" : "0");
			if (item.tv_schedule.getHint().equals("1")) {
				item.tv_schedule.setBackgroundColor(getResources().getColor(R.color.schedule_check));
			} else {
				item.tv_schedule.setBackgroundColor(getResources().getColor(R.color.schedule_uncheck));
			}
			// The hint holds the cell's selected flag, "1" or "0". A tap flips it, sets the
			// matching colour and adds or removes the label in map, so the next submit and the
			// change checks see the new state.
			final TextView tv = item.tv_schedule;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tv.getHint().equals("0")) {
						tv.setHint("1");
						tv.setBackgroundColor(getResources().getColor(R.color.schedule_check));
						map.put(tv.getText().toString(), "1");
					} else {
						tv.setHint("0");
						tv.setBackgroundColor(getResources().getColor(R.color.schedule_uncheck));
						map.remove(tv.getText().toString());
					}
				}
			});
			return convertView;
		}

		class ScheduleItem {
			TextView tv_schedule;
		}
	}
}
