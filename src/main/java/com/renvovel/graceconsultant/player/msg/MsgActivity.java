/*
 * Shows the signed-in user's messages in a pull-to-refresh list, with an edit mode for selecting,
 * marking all read, or deleting them. getData fetches page 1 and replaces messageInfoList, while
 * getDataByPage, triggered by scrolling onto the footer or tapping its retry view, appends the
 * next page. onResume, pull-to-refresh, a successful mark-all-read and a successful delete all
 * lead back to getData. Fields are shared across the network callbacks: page, pageCount and
 * canLoad drive paging, and isOperate, isAll and messageId drive selection. MsgAdapter reads these
 * selection fields each time a row is bound, so they must be updated before the adapter is
 * notified.
 */
package com.renvovel.graceconsultant.player.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.library.PullToRefreshBase;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.MessageInfo;
import com.renvovel.graceconsultant.player.module.usercenter.MessageModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MsgActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 返回
	 */
	private LinearLayout backImage = null;
	/**
	 * 消息列表
	 */
	private PullToRefreshListView lv_message = null;
	/**
	 * 没有消息的空白页面
	 */
	private LinearLayout ll_msg_empty = null;
	/**
	 * operate 布局
	 */
	private RelativeLayout rl_msg_operate = null;
	/**
	 * 编辑按钮
	 */
	private TextView tv_msg_operate = null;
	/**
	 * 当前是否编辑状态
	 */
	private boolean isOperate = false;
	/**
	 * 是否全选
	 */
	private boolean isAll = false;
	/**
	 * 全选按钮
	 */
	private TextView tv_all_read = null;
	/**
	 * 删除
	 */
	private TextView tv_msg_delete = null;
	/**
	 * 自定义dialog
	 */
	private Dialog dialog = null;
	/**
	 * 消息实体类集合
	 */
	private List<MessageInfo> messageInfoList = new ArrayList<>();
	/**
	 * 适配器
	 */
	private MsgAdapter adapter = null;
	/**
	 * 列表类型
	 */
	private int type = 0;
	/**
	 * 第几页
	 */
	private int page = 1;
	/**
	 * 每页显示数
	 */
	private int pageSize = 10;
	/**
	 * 总页数
	 */
	private int pageCount = 0;
	/**
	 * 消息内容id，用于已读或删除
	 */
	private List<String> messageId = new ArrayList<>();
	/**
	 * 最后可见条目的索引
	 */
	private int lastvisibleIndex = 0;
	/**
	 * 是否可以加载更多
	 */
	private boolean canLoad = false;
	/**
	 * 加载更多
	 */
	private View footer = null;
	/**
	 * 正在加载
	 */
	private LinearLayout loading = null;
	/**
	 * 可以加载更多
	 */
	private LinearLayout loadmore = null;
	/**
	 * 已经是最后一页
	 */
	private LinearLayout noMore = null;
	/**
	 * 自定义加载页
	 */
	private CustomWaitDialog customWaitDialog = null;

	/**
	 * 埋点
	 */
	private Context mContext;
	/**
	 * Passed to both onPageStart and onPageEnd, so the analytics start and end calls pair on the
	 * same name.
	 */
	private final String mPageName = "MsgActivity";

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	/**
	 * initView must run before initList and initEvent, because both use the views it looks up. The
	 * wait dialog is created before any request can show it. mContext is only read by the
	 * analytics calls in onResume and onPause, which run after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		customWaitDialog = new CustomWaitDialog(this);
		initView();
		initList();
		initEvent();
		mContext = this;
	}

	/**
	 * 初始化view对象
	 */
	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);
		lv_message = (PullToRefreshListView) findViewById(R.id.lv_msg);
		ll_msg_empty = (LinearLayout) findViewById(R.id.ll_msg_empty);
		rl_msg_operate = (RelativeLayout) findViewById(R.id.rl_msg_operate);
		tv_msg_operate = (TextView) findViewById(R.id.tv_msg_operate);
		tv_all_read = (TextView) findViewById(R.id.tv_all_read);
		tv_msg_delete = (TextView) findViewById(R.id.tv_msg_delete);
	}

	/**
	 * 列表初始化
	 */
	private void initList() {
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set. Its three children are toggled so that at most one state
		// (loading, retry, no more) is meant to show.
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		loading = (LinearLayout) footer.findViewById(R.id.loading);
		loadmore = (LinearLayout) footer.findViewById(R.id.load_more);
		noMore = (LinearLayout) footer.findViewById(R.id.noContent);
		lv_message.getRefreshableView().addFooterView(footer);
		//仅支持下拉
		lv_message.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//列表数据适配器
		adapter = new MsgAdapter();
		lv_message.setAdapter(adapter);
		//下拉刷新事件
		lv_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts paging at the first page. getData replaces the list instead
				// of appending, so rows loaded from later pages are dropped.
				page = 1;
				pageSize = 10;
				getData();
			}
		});
		//滚动事件
		lv_message.setOnScrollListener(new AbsListView.OnScrollListener() {
			//列表中最后条目的索引
			int itemLastIndex = adapter.getCount()-1;
			//加载更多条目对象索引
			int lastIndex = itemLastIndex + 1;
			// The list is still empty when this listener is built, so both indexes are taken again
			// at each check: the footer sits right after the rows, at lastIndex.
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					itemLastIndex = adapter.getCount()-1;
					lastIndex = itemLastIndex + 1;
					// Worked case: with 10 rows at positions 0 to 9, the footer is at lastIndex
					// 10. Once the list goes idle with lastvisibleIndex at 10 or more, canLoad
					// true and page 1 below pageCount 3, page becomes 2 and that page is fetched
					// and appended.
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& lastvisibleIndex >= lastIndex
							&& canLoad && page < pageCount) {
						//加载更多赋值为false，防止重复加载
						canLoad = false;
						page++;
						getDataByPage();
					}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//可见索引值
				lastvisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		backImage.setOnClickListener(this);
		tv_msg_operate.setOnClickListener(this);
		tv_all_read.setOnClickListener(this);
		tv_msg_delete.setOnClickListener(this);
		loadmore.setOnClickListener(this);
		//关闭拉拽效果
		lv_message.setPullToRefreshOverScrollEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen, including from the detail screen, reloads page 1 of type 0.
		// This lets read status changes appear.
		type = 0;
		page = 1;
		getData();
		// 友盟统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);          // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(mPageName);
		// 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(mContext);
	}

	/**
	 * A single handler serves the toolbar buttons, the footer retry view, and the confirm and
	 * cancel buttons that showDialog wires to this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImage:
				//返回
				finish();
				break;
			case R.id.tv_msg_operate:
				//编辑操作键
				operate();
				break;
			case R.id.tv_all_read:
				//全读按钮
				all();
				break;
			case R.id.tv_msg_delete:
				//删除
				showDialog();
				break;
			case R.id.btn_msg_confirm:
				//确定删除
				confirm();
				break;
			case R.id.btn_msg_concle:
				//取消删除
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			// page was already advanced before the failed request, so this retry fetches that same
			// page again rather than the next one.
			case R.id.load_more:
				//重新加载失败的那一页
				loadmore.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				getDataByPage();
				break;
		}
	}

	/**
	 * 点击确认删除
	 */
	private void confirm() {
		// The dialog reference is cleared so that the next showDialog builds a fresh dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (messageId.size() != 0) {
			deleteMsg();
		} else {
			ViewUtils.showMiddleToast("当前没有选择删除的消息");
		}
	}

	/**
	 * 全选或取消全选
	 */
	private void all() {
		// Turning this on selects the ids of every message loaded so far, enables delete and sends
		// the mark-all-read request. Turning it off empties the selection and restores the
		// buttons.
		isAll = !isAll;
		if (isAll) {
			//当前选中全选
			tv_all_read.setTextColor(getResources().getColor(R.color.line_bg));
			tv_all_read.setEnabled(false);
			tv_msg_delete.setEnabled(true);
			tv_msg_delete.setTextColor(Color.parseColor("#007aff"));
			for (int i = 0; i < messageInfoList.size(); i++) {
				//遍历将所有消息id加入已操作集合中
				messageId.add(messageInfoList.get(i).getMessage_id());
			}
			//将所有消息标记为已读
			makeReadAll();
		} else {
			//当前未选中，取消全选
			tv_all_read.setEnabled(true);
			tv_all_read.setTextColor(Color.parseColor("#007aff"));
			tv_msg_delete.setEnabled(false);
			tv_msg_delete.setTextColor(getResources().getColor(R.color.line_bg));
			//清空已操作消息Id集合
			messageId.clear();
		}
		//强制刷新列表
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 编辑和取消按钮
	 */
	private void operate() {
		if (isOperate) {
			//当前编辑
			tv_msg_operate.setText("编辑");
			rl_msg_operate.setVisibility(View.INVISIBLE);
			messageId.clear();
			isAll = false;
			tv_all_read.setText("全部已读");
			tv_all_read.setEnabled(true);
			tv_all_read.setTextColor(Color.parseColor("#007aff"));
			tv_msg_delete.setEnabled(false);
			tv_msg_delete.setTextColor(getResources().getColor(R.color.line_bg));
		} else {
			//当前不在编辑状态
			tv_msg_operate.setText("取消");
			rl_msg_operate.setVisibility(View.VISIBLE);
		}
		//刷新列表
		adapter.notifyDataSetInvalidated();
		//切换当前状态
		isOperate = !isOperate;
	}

	/**
	 * 点击全部已读接口
	 */
	private void makeReadAll() {
		customWaitDialog.show();
		HashMap<String, String> map = new HashMap<>();
		// Sends "0" as the id, the same value deleteMsg sends for a full selection, rather than
		// listing the selected ids.
		map.put("message_id", "0");
		HttpUtil.http("https://api.consult.example/v1/usercenter/mark-read?access-token=" + FileUtils.getShareString("token") , map, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// On success isAll stays true and page 1 is reloaded, so rows are redrawn with
				// their read colours. On a non-zero code or null body the buttons and selection go
				// back to the unselected state. error and failure only close the wait dialog, so
				// the buttons keep their selected state.
				if (data != null && data.getCode() == 0) {
					ViewUtils.showMiddleToast("全部已读成功");
					isAll = true;
					page = 1;
					getData();
				} else {
					ViewUtils.showMiddleToast(data == null ? null : data.getMsg());
					tv_all_read.setEnabled(true);
					tv_all_read.setTextColor(Color.parseColor("#007aff"));
					tv_msg_delete.setEnabled(false);
					tv_msg_delete.setTextColor(getResources().getColor(R.color.line_bg));
					isAll = false;
					messageId.clear();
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
	 * 获得消息列表接口
	 */
	private void getData() {
		// Builds the query from the current type, page and pageSize. Because initData replaces the
		// whole list, every caller sets page to 1 first. Called with a higher page, it would show
		// that page alone.
		HttpUtil.httpGet("https://api.consult.example/v1/usercenter/message-list?type=" + type + "&page=" + page + "&page_size=" + pageSize + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<MessageModule>() {
			@Override
			public void success(MessageModule data) {
				super.success(data);
				// During a pull-to-refresh, any answer with a data block goes through initData, even
				// an empty list. The empty page is shown only on a load that is not a refresh.
				if (lv_message != null && lv_message.isRefreshing()) {
					//已经下拉刷新过
					lv_message.onRefreshComplete();
					if (data != null && data.getData() != null) {
						initData(data);
					}
				} else {
					// 是否有消息页面显示
					if (data != null && data.getData() != null && data.getData().getList().size() > 0) {
						//有消息显示在列表中
						initData(data);
					} else {
						//无消息显示空白页
						ll_msg_empty.setVisibility(View.VISIBLE);
						lv_message.setVisibility(View.GONE);
						tv_msg_operate.setEnabled(false);
					}
				}
			}

			// Replaces the list with this response and re-enables scroll loading. The footer
			// spinner shows only while more pages remain. For example, page 1 of pageCount 3 shows
			// it, and page 1 of pageCount 1 hides it.
			private void initData(MessageModule data) {
				messageInfoList.clear();
				messageInfoList.addAll(data.getData().getList());
				pageCount = data.getData().getPageCount();
				// 可以加载
				canLoad = true;
				ll_msg_empty.setVisibility(View.GONE);
				lv_message.setVisibility(View.VISIBLE);
				tv_msg_operate.setEnabled(true);
				if(page >= pageCount) {
					loading.setVisibility(View.GONE);
				} else {
					loading.setVisibility(View.VISIBLE);
				}
				noMore.setVisibility(View.GONE);
				// 刷新列表
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				// Ends the refresh animation so a failed request does not leave the
				// pull-to-refresh header spinning.
				lv_message.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				lv_message.onRefreshComplete();
			}
		});
	}

	/**
	 * 获得分页消息列表接口
	 */
	private void getDataByPage() {
		// Appends one page to the list, using the page value already advanced by the scroll
		// listener. canLoad is set back to true only when the server answers with code 0. A null
		// body or other code leaves it false, so scrolling triggers no further loads until getData
		// runs again.
		customWaitDialog.show();
		HttpUtil.httpGet("https://api.consult.example/v1/usercenter/message-list?type=" + type + "&page=" + page + "&page_size=" + pageSize + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<MessageModule>() {
			@Override
			public void success(MessageModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				if (data == null) {
					loading.setVisibility(View.GONE);
				} else {
					if(data.getCode() == 0) {
						messageInfoList.addAll(data.getData().getList());
						// 刷新列表
						adapter.notifyDataSetChanged();
						// 可以加载
						canLoad = true;
						pageCount = data.getData().getPageCount();
						// 判断是否最后一页
						if(page >= pageCount) {
							loading.setVisibility(View.GONE);
							noMore.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
				// Both failure paths swap the spinner for the retry view, whose click handler
				// refetches the same page.
				loading.setVisibility(View.GONE);
				loadmore.setVisibility(View.VISIBLE);
				noMore.setVisibility(View.GONE);
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				customWaitDialog.dismiss();
				loading.setVisibility(View.GONE);
				loadmore.setVisibility(View.VISIBLE);
				noMore.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 消息删除接口
	 */
	private void deleteMsg() {
		customWaitDialog.show();
		HashMap<String, Object> map = new HashMap<>();
		// With a full selection, the individual ids are replaced by the single id "0". Otherwise
		// the selected ids are sent as a list under one key.
		if (isAll) {
			//当前为全选状态
			messageId.clear();
			messageId.add("0");
		}
		map.put("message_id", messageId);
		HttpUtil.http("https://api.consult.example/v1/usercenter/delete-message?access-token=" + FileUtils.getShareString("token") , map, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				if (data != null && data.getCode() == 0) {
					ViewUtils.showMiddleToast("删除成功");
					//删除成功重新请求消息列表
					page = 1;
					getData();
					//初始化状态
					isOperate = false;
					tv_msg_operate.setText("编辑");
					rl_msg_operate.setVisibility(View.INVISIBLE);
					isAll = false;
					messageId.clear();
					tv_all_read.setText("全部已读");
				} else {
					ViewUtils.showMiddleToast(data == null ? null : data.getMsg());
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
	 * 提示用户删除数据dialog
	 */
	private void showDialog() {
		// Builds a new bottom dialog each time. Setting y to the screen height pushes the window
		// to the bottom edge, and width fills the screen.
		View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		view.findViewById(R.id.btn_msg_confirm).setOnClickListener(this);
		view.findViewById(R.id.btn_msg_concle).setOnClickListener(this);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 消息列表适配器
	 */
	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts only messages. The footer view is added by the ListView itself and is not an
			// adapter row.
			return messageInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids change when the list is replaced or rows are deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MsgListItem item;
			if (convertView == null) {
				item = new MsgListItem();
				convertView = getLayoutInflater().inflate(R.layout.listitem_msg, null);
				//消息类型：交易消息 系统消息
				item.tv_item_msg_type = (TextView) convertView.findViewById(R.id.tv_item_msg_type);
				//消息发送时间
				item.tv_item_msg_time = (TextView) convertView.findViewById(R.id.tv_item_msg_time);
				//消息内容
				item.tv_item_msg_content = (TextView) convertView.findViewById(R.id.tv_item_msg_content);
				//选中未读按钮
				item.ck_item_msg_checked = (CheckBox) convertView.findViewById(R.id.ck_item_msg_checked);
				//右箭头
				item.iv_item_msg_next = (ImageView) convertView.findViewById(R.id.iv_item_msg_next);
				convertView.setTag(item);
			} else {
				item = (MsgListItem) convertView.getTag();
			}
			final MessageInfo data = messageInfoList.get(position);
			//已读未读颜色设置
			if (data.getStatus().equals("0")) {
				item.tv_item_msg_type.setTextColor(Color.parseColor("#969696"));
				item.tv_item_msg_time.setTextColor(Color.parseColor("#969696"));
				item.tv_item_msg_content.setTextColor(Color.parseColor("#969696"));
			} else {
				item.tv_item_msg_type.setTextColor(Color.parseColor("#DCDCDC"));
				item.tv_item_msg_time.setTextColor(Color.parseColor("#DCDCDC"));
				item.tv_item_msg_content.setTextColor(Color.parseColor("#DCDCDC"));
			}
			//标题
			if (data.getType().equals("1")) {
				item.tv_item_msg_type.setText("【系统消息】");
			} else {
				item.tv_item_msg_type.setText("【交易消息】");
			}
			//内容
			item.tv_item_msg_content.setText(data.getContent());
			//时间
			String nowdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String sendData = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(data.getTime()) * 1000));
			// 判断是否同一天
			if (!nowdate.equals(sendData)) {
				//不是
				item.tv_item_msg_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(data.getTime()) * 1000)));
			} else {
				//是
				String am_pm = new SimpleDateFormat("a").format(new Date(Long.parseLong(data.getTime()) * 1000));
				item.tv_item_msg_time.setText(am_pm + " " + new SimpleDateFormat("hh:mm").format(new Date(Long.parseLong(data.getTime()) * 1000)));
			}
			// The checkbox appears only in edit mode, where it replaces the arrow. Its checked
			// state is decided just below, based on the selection.
			if (isOperate) {
				//如果处于编辑状态
				item.ck_item_msg_checked.setVisibility(View.VISIBLE);
				item.iv_item_msg_next.setVisibility(View.GONE);
			} else {
				//不处于编辑状态
				item.ck_item_msg_checked.setVisibility(View.GONE);
				item.ck_item_msg_checked.setChecked(false);
				item.iv_item_msg_next.setVisibility(View.VISIBLE);
			}
			//选中未选中状态设置
			if (isAll || messageId.contains(data.getMessage_id())) {
				item.ck_item_msg_checked.setChecked(true);
			} else {
				item.ck_item_msg_checked.setChecked(false);
			}
			//当前为已读状态
			if (data.getStatus().equals("1")) {
				item.tv_item_msg_type.setTextColor(getResources().getColor(R.color.line_bg));
				item.tv_item_msg_time.setTextColor(getResources().getColor(R.color.line_bg));
				item.tv_item_msg_content.setTextColor(getResources().getColor(R.color.line_bg));
			}
			final CheckBox ck = item.ck_item_msg_checked;
			// The listener is set again on each bind, so it captures this row's data and position
			// rather than those of the row that used the view before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside edit mode, a tap opens the detail screen with the message's id,
					// type, content and raw time.
					if (!isOperate) {
						//非编辑状态
						Intent intent = new Intent(MsgActivity.this, MsgDetailActivity.class);
						intent.putExtra("id", data.getMessage_id());
						intent.putExtra("type", data.getType());
						intent.putExtra("content", data.getContent());
						intent.putExtra("time", data.getTime());
						startActivity(intent);
					} else {
						/*
						编辑下选择消息
						 */
						if (ck.isChecked()) {
							ck.setChecked(false);
							// Unchecking any row while isAll is on drops the full selection and
							// restores the all-read label.
							messageId.remove(messageInfoList.get(position).getMessage_id());
							if (isAll) {
								tv_all_read.setText("全部已读");
								isAll = !isAll;
							}
						} else {
							ck.setChecked(true);
							messageId.add(messageInfoList.get(position).getMessage_id());
							// Once every message has been loaded and checked by hand, the selection
							// counts as "all". Later deleteMsg then sends "0" in place of the ids.
							if (messageId.size() == messageInfoList.size() && page >= pageCount) {
								tv_all_read.setText("取消已读");
								isAll = !isAll;
							}
						}
						// The buttons follow the selection. With nothing selected, all-read is
						// enabled and delete is disabled. With at least one id selected, it is the
						// other way round.
						if (messageId.size() == 0) {
							tv_all_read.setEnabled(true);
							tv_all_read.setTextColor(Color.parseColor("#007aff"));
							tv_msg_delete.setEnabled(false);
							tv_msg_delete.setTextColor(getResources().getColor(R.color.line_bg));
						} else {
							tv_all_read.setEnabled(false);
							tv_all_read.setTextColor(getResources().getColor(R.color.line_bg));
							tv_msg_delete.setEnabled(true);
							tv_msg_delete.setTextColor(Color.parseColor("#007aff"));
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * View holder kept in each row's tag, so reused rows skip the findViewById lookups.
		 */
		private class MsgListItem {
			CheckBox ck_item_msg_checked;
			TextView tv_item_msg_type;
			TextView tv_item_msg_time;
			TextView tv_item_msg_content;
			ImageView iv_item_msg_next;
		}
	}
}
