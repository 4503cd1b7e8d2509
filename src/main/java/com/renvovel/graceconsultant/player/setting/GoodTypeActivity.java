/*
 * An Android screen that lets a consultant pick the topics they are good at, grouped under
 * category headers, and save them to the server. Tags are fetched once in onCreate; entries whose
 * pid is "0" become the category rows, and every other tag is shown as a chip under the category
 * whose tag_id equals its pid. Chip taps add or remove entries in myTypeList and keep count in
 * step. Saving checks that each category holds at least one choice, posts the chosen tag ids, then
 * either finishes or moves on to the next step of the first-review flow.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.TypeTagInfo;
import com.renvovel.graceconsultant.player.module.usercenter.TypeTagModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ProblemLevelListView;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodTypeActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private LinearLayout.LayoutParams params;
	private final int type = 2;
	private final String mPageName = "GoodTypeActivity";
	private LinearLayout backImage = null;
	
	private ProblemLevelListView lv_good_type = null;
	private TagAdapter adapter = null;
	/**
	 * Category entries only: tags whose pid is "0", filled from the server reply in getData and
	 * used as the adapter's rows.
	 */
	private List<TypeTagInfo> tagList = new ArrayList<>();
	/**
	 * Current selection of non-category tags; seeded from the "mytype" extra and then changed in
	 * place by chip taps.
	 */
	private List<TypeTagInfo> myTypeList = new ArrayList<>();
	/**
	 * Every tag from the server, categories and children together; getView filters it by pid on
	 * each call to find a row's chips.
	 */
	private List<TypeTagInfo> allTypeList = new ArrayList<>();
	
	private TextView tv_type_save = null;
	private CustomWaitDialog customWaitDialog = null;
	
	private boolean isFirstExamine = false;//是否处于首次审核流程
	/**
	 * Starts at the seeded selection size and is moved by one on each chip toggle, so it mirrors
	 * myTypeList.size() for the cap of six.
	 */
	private int count = 0;//标记选择几个
	
	private boolean isFromLogin = false;
	
	private IntentFilter intentFilter = null;
	
	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_type);
		customWaitDialog = new CustomWaitDialog(this);
		
		// Both flags come from the launching intent and default to false when absent.
		isFirstExamine = getIntent().getBooleanExtra("isFirstExamine", false);
		isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
		
		// The receiver lives from here until onDestroy unregisters it; a "clearSetting" broadcast
		// closes this screen from elsewhere.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.gracepay.action.clearSetting");
		registerReceiver(receive, intentFilter);
		
		// Category entries (pid "0") are dropped so the preselection holds only child tags; with
		// no extra, the selection stays empty.
		if(getIntent().<TypeTagInfo>getParcelableArrayListExtra("mytype") != null){
			myTypeList.clear();
			for(TypeTagInfo info : getIntent().<TypeTagInfo>getParcelableArrayListExtra("mytype")){
				if(!info.getPid().equals("0")){
					myTypeList.add(info);
				}
			}
		}
		
		count = myTypeList.size();

		// getData runs before mContext and params are set; its reply arrives through a callback,
		// so the adapter draws only after those fields exist.
		initView();
		getData();

		mContext = this;
		// Shared layout params for every chip: wrap content with a 15dp left and 10dp top margin,
		// passed to each addView in getView.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = ViewUtils.Dp2Px(15);
		params.topMargin = ViewUtils.Dp2Px(10);
		
		initEvent();
	}

	private void initView() {
		backImage = (LinearLayout)findViewById(R.id.backImage);
		lv_good_type = (ProblemLevelListView) findViewById(R.id.lv_good_type);
		adapter = new TagAdapter();
		lv_good_type.setAdapter(adapter);
		
		tv_type_save = (TextView) findViewById(R.id.tv_type_save);

		
		// In the first-review flow the save button reads as a "next step" action; otherwise it is
		// a plain save.
		if(isFirstExamine){
			tv_type_save.setText("下一步");
		} else {
			tv_type_save.setText("保存");
		}
	}
	
	Receive receive = new Receive();
	class Receive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.gracepay.action.clearSetting")){
				finish();
			}
		}
	}

	private void initEvent() {
		backImage.setOnClickListener(this);
		tv_type_save.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receive);
	}
	
	@Override
	public void onResume() {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			// A warning dialog appears only mid-first-review with something chosen; otherwise back
			// leaves at once.
			if(isFirstExamine && myTypeList.size() >0){
				CommonDialog commonDialog = new CommonDialog(GoodTypeActivity.this);
				commonDialog.setContent("现在返回，已填写的内容无法保存，\n您是否要继续");
				commonDialog.setCallBack(new CommonDialog.CallBack(){
					@Override
					public void confirm() {
						// When opened from app start-up, leaving clears the stored token and
						// reopens login instead of returning to a screen that needs a session.
						if(getIntent().getBooleanExtra("isFromInit", false)){
							startActivity(new Intent(GoodTypeActivity.this,LoginActivity.class));
							FileUtils.removeShareString("token");
						}
						finish();
					}

					@Override
					public void cancel() {
					}
				});
				commonDialog.show();
			} else {
				if(getIntent().getBooleanExtra("isFromInit", false)){
					startActivity(new Intent(GoodTypeActivity.this,LoginActivity.class));
					FileUtils.removeShareString("token");
				}
				finish();
			}
			
			break;
		case R.id.tv_type_save:// 保存
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Coming from login, back clears the token and then falls through to the default handling.
		// Any other back press is sent through the back button's click path and consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && isFromLogin){
			FileUtils.removeShareString("token");
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			findViewById(R.id.backImage).performClick();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	private void save(){
		// Collects the distinct categories among the chosen tags. Example: three categories and
		// choices with pids {a, a, b} give a set of size 2, so the toast shows; choices covering
		// a, b and c pass.
		Set<String> set = new HashSet<String>();
		for(int i = 0;i<myTypeList.size();i++){
			set.add(myTypeList.get(i).getPid());
		}
		// With no categories loaded and nothing chosen, both sizes are 0 and the save goes ahead
		// with an empty list.
		if(set.size() != tagList.size()){
			ViewUtils.showMiddleToast("每类至少选择一项");
		} else {
			List<String> list = new ArrayList<>();
			for(int i = 0;i<myTypeList.size();i++){
				list.add(myTypeList.get(i).getTag_id());
			}
			
			saveType(list);
		}
	}
	
	/**
	 * 保存擅长标签
	 */
	private void saveType(final List<String> list){
		// The body carries only tag ids under "advantage"; the token goes in the query string.
		Map<String,Object> map = new HashMap<>();
		map.put("advantage", list);
		customWaitDialog.show();
		HttpUtil.http("https://consult-api.example/v1/config/save-advantages?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// The dialog is dismissed on every outcome; the screen moves on only when code is
				// 0 and data is "1", and stays open silently otherwise.
				if (data != null && data.getCode() == 0) {
					if("1".equals(data.getData())){
						ViewUtils.showMiddleToast("个人标签修改成功");
						
						// In the first-review flow this screen stays on the back stack under the
						// next step; outside it, a successful save closes it.
						if(isFirstExamine){
							Intent intent = new Intent(GoodTypeActivity.this,CompileInformationActivity.class);
							intent.putExtra("isFirstExamine", isFirstExamine);
							startActivity(intent);
						}else{
							finish();
						}
					}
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
	
	/**
	 * 获得标签
	 */
	private void getData(){
		customWaitDialog.show();

		HttpUtil.httpGet("https://consult-api.example/v2/config/get-tips-lev?access-token="
						+ FileUtils.getShareString("token"),
				null, new ResHandler<TypeTagModule>() {
					@Override
					public void success(TypeTagModule data) {
						super.success(data);
						customWaitDialog.dismiss();
						// A reply that fails this check leaves both lists and the rows unchanged.
						if (data != null && data.getCode() == 0 && data.getData() != null) {
							allTypeList.clear();
							tagList.clear();
							allTypeList.addAll(data.getData());
							// Only pid "0" entries become rows; children stay in allTypeList and
							// getView finds them by pid.
							for(TypeTagInfo info : allTypeList){
								if(info.getPid().equals("0")){
									tagList.add(info);
								}
							}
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

	/**
	 * One row per category: a header text plus a flow layout of chips for that category's child
	 * tags.
	 */
	private class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return tagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = null;

			// Rows are recycled through the ListItem holder kept in the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_tag,	null);
				item = new ListItem();
				item.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
				item.item_flowLayout = (XCFlowLayout) convertView.findViewById(R.id.item_flowLayout);
				convertView.setTag(item);
			} else {
				item = (ListItem) convertView.getTag();
			}

			item.tv_tag.setText(tagList.get(position).getName());
			
			// Children of this row are those whose pid equals the category's tag_id; the scan runs
			// over every tag on each redraw.
			List<TypeTagInfo> list = new ArrayList<>();
			for(TypeTagInfo i :allTypeList){
				if(i.getPid().equals(tagList.get(position).getTag_id())){
					list.add(i);
				}
			}
			
			// Clears chips left by an earlier position when the row view is reused, so chips from
			// two categories never mix.
			item.item_flowLayout.removeAllViewsInLayout();

			for (int i = 0; i < list.size(); i++) {
				// Each chip's inner TextView sits at child 0 of the FrameLayout at child 0 of the
				// inflated layout. Its tag holds the TypeTagInfo and its hint holds "1" for
				// selected or "0" for not.
				final LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.griditem_good_type,null);
				((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setText(list.get(i).getName());
				((FrameLayout)ll.getChildAt(0)).getChildAt(0).setTag(list.get(i));
				// Picks the drawn state: nothing chosen draws every chip plain; sizes 3, 4 and 5
				// compare against each selected id in turn; other sizes use the loop below. Each
				// path marks a chip selected exactly when its tag_id is in myTypeList.
				if(myTypeList.size()==0){
					((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
							getResources().getColor(R.color.normal_text_color));	
					((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
					((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
				}else if(myTypeList.size() == 3){
					
					if(list.get(i).getTag_id().equals(myTypeList.get(0).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(1).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(2).getTag_id())){
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.white));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.type_item);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("1");
					}else{
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.normal_text_color));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
					}
				}else if(myTypeList.size() == 4){
					if(list.get(i).getTag_id().equals(myTypeList.get(0).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(1).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(2).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(3).getTag_id())){
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.white));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.type_item);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("1");
					}else{
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.normal_text_color));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
					}
				}else if(myTypeList.size() == 5){
					
					if(list.get(i).getTag_id().equals(myTypeList.get(0).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(1).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(2).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(3).getTag_id()) || list.get(i).getTag_id().equals(myTypeList.get(4).getTag_id())){
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.white));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.type_item);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("1");
					}else{
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.normal_text_color));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
					}
				}else{
					// Linear scan over the selection; a match anywhere marks the chip selected.
					boolean selected = false;
					for(TypeTagInfo selectedInfo : myTypeList){
						if(list.get(i).getTag_id().equals(selectedInfo.getTag_id())){
							selected = true;
						}
					}
					if(selected){
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.white));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.type_item);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("1");
					}else{
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
								getResources().getColor(R.color.normal_text_color));	
						((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
						((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
					}
				}
				
				// The chip is added before its listener is set; the listener captures ll so each
				// tap acts on this chip's own text view.
				item.item_flowLayout.addView(ll, params);

				ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Selection state is read from the hint, not from myTypeList, so the look
						// and the list change together in each branch below.
						if(((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).getHint().equals("1")){
							((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
									getResources().getColor(R.color.normal_text_color));	
							((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.examine_white_background);
							((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("0");
							
							// Removes the first selected entry with the same tag_id as the chip's
							// tag object, then stops.
							count--;
							for(int j = 0;j<myTypeList.size();j++){
								if(myTypeList.get(j).getTag_id().equals(((TypeTagInfo)((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).getTag()).getTag_id())){
									myTypeList.remove(j);
									break;
								}
							}
						} else{
							// Adding is allowed while count is below 6, so at most six chips can
							// be selected; a seventh tap shows a toast and changes nothing.
							if(count <6){
								count++;
								
								((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setTextColor(
										getResources().getColor(R.color.white));	
								((FrameLayout)ll.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.type_item);
								((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).setHint("1");
								

								// Appends the chip's own TypeTagInfo, so save later reads both its
								// pid for the category check and its tag_id for the request.
								myTypeList.add((TypeTagInfo)((TextView)((FrameLayout)ll.getChildAt(0)).getChildAt(0)).getTag());
								
							}else{
								ViewUtils.showMiddleToast("最多选择6项");
							}
						}		
					}
				});

			}
			
			return convertView;
		}

		/**
		 * Holder stored in the row view's tag so a recycled row skips the findViewById lookups.
		 */
		class ListItem {
			TextView tv_tag;
			XCFlowLayout item_flowLayout;
		}

	}
}
