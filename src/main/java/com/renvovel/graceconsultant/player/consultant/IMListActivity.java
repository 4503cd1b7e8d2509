package com.renvovel.graceconsultant.player.consultant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.module.ChatInfoMoudle;
import com.renvovel.graceconsultant.player.module.im.IMInfo;
import com.renvovel.graceconsultant.player.module.im.IMModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天历史类表页面
 */

public class IMListActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout backImage = null;
    private ListView mLvImlist = null;
    private List<IMInfo> list = new ArrayList<IMInfo>();
    private LinearLayout ll_im_empty = null;
    private IMAdapter mIMAdapter = null;
    private DisplayImageOptions options = null;
    private DBManager dBManager = null;
    private CustomWaitDialog customWaitDialog;
    private String mPageName ="IMListActivity";

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imlist);
        getMessage(this);
        initView();
        initData();
        initEvent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvovel.graceconsultant.player.MESSAGE_REFRESH");
        intentFilter.addAction("com.renvovel.graceconsultant.player.MESSAGE_UNREAD_REFRESH");
        intentFilter.addAction("com.gracepay.action.login");
        registerReceiver(imBroadcast, intentFilter);
    }

    /**
     * 初始化
     */
    private void initView() {
        backImage = (LinearLayout) findViewById(R.id.backImage);
        mLvImlist = (ListView) findViewById(R.id.lv_imlist);
        mIMAdapter = new IMAdapter();
        mLvImlist.setAdapter(mIMAdapter);
        ll_im_empty = (LinearLayout) findViewById(R.id.ll_im_empty);
        customWaitDialog = new CustomWaitDialog(this);
    }


    private void initEvent() {
        backImage.setOnClickListener(IMListActivity.this);
        mLvImlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMInfo itemItem = (IMInfo) parent.getItemAtPosition(position);
                Intent itemIntent = new Intent(IMListActivity.this, IMActivity.class);
                itemIntent.putExtra("user_id", itemItem.getUser_id());
                itemIntent.putExtra("avatar", itemItem.getAvatar());
                itemIntent.putExtra("nickname", itemItem.getNickname());
                if (itemItem.getUnread() != null && !TextUtils.isEmpty(itemItem.getUnread()) && !TextUtils.equals(itemItem.getUnread(), "0")) {
                itemIntent.putExtra("isread", false);
                } else {
                    itemIntent.putExtra("isread", true);
                }
                startActivity(itemIntent);
            }
        });
    }

    /**
     * 加载数据
     */
    private void initData() {
        dBManager = new DBManager(this);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        initNetwork();

    }

    /**
     * 请求网络
     */
    private void initNetwork() {
        customWaitDialog.show();
        HttpUtil.httpGet("https://api.example/v2/usercenter/sns-list?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<IMModule>() {
            @Override
            public void success(IMModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                if (data != null && data.getCode() == 0 && data.getData() != null) {
                    list.clear();
                    list.addAll(data.getData());
                    if (list.size() != 0) {
                        ll_im_empty.setVisibility(View.GONE);
                        mLvImlist.setVisibility(View.VISIBLE);
                    } else {
                        ll_im_empty.setVisibility(View.VISIBLE);
                        mLvImlist.setVisibility(View.GONE);
                    }
                    setUnreadStatus(list);
                    mIMAdapter.notifyDataSetChanged();
                } else {
                    ll_im_empty.setVisibility(View.VISIBLE);
                    mLvImlist.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                ll_im_empty.setVisibility(View.VISIBLE);
                mLvImlist.setVisibility(View.GONE);
            }

            @Override
            public void complete() {
                super.complete();
                customWaitDialog.dismiss();
            }
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                this.finish();
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * imAdapter 内部类
     */
    private class IMAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public IMInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMInfo info = getItem(position);
            IMItem item;
            if (convertView == null) {
                convertView = View.inflate(IMListActivity.this, R.layout.listitem_imlist, null);
                item = new IMItem();
                item.iv_listim_avatar = (ImageView) convertView.findViewById(R.id.iv_listim_avatar);
                item.tv_listim_name = (TextView) convertView.findViewById(R.id.tv_listim_name);
                item.tv_listim_msg = (TextView) convertView.findViewById(R.id.tv_listim_msg);
                item.tv_listim_time = (TextView) convertView.findViewById(R.id.tv_listim_time);
                item.tv_im_num = (TextView) convertView.findViewById(R.id.tv_im_num);
                convertView.setTag(item);

            } else {
                item = (IMItem) convertView.getTag();
            }
            if (info.getType().equals("0")) {
                item.tv_listim_msg.setText(info.getContent());
            } else if (info.getType().equals("1")) {
                item.tv_listim_msg.setText("[图片]");
            } else if (info.getType().equals("2")) {
                item.tv_listim_msg.setText("[语音聊天]");
            }
            item.tv_listim_time.setText(info.getCreated_at());
            item.tv_listim_name.setText(info.getNickname());

            ImageLoader.getInstance().displayImage(info.getAvatar(), item.iv_listim_avatar, options);


            if (info.getUnread() != null && !TextUtils.equals(info.getUnread(), "0")) {
                item.tv_im_num.setVisibility(View.VISIBLE);
                if (info.getUnread().length() == 3) {
                    item.tv_im_num.setText("...");
                } else {
                    item.tv_im_num.setText(info.getUnread());
                }
            } else {
                item.tv_im_num.setVisibility(View.GONE);
            }

            item.tv_im_num.getLayoutParams().width = ViewUtils.Dp2Px(15.0F);
            ViewGroup.LayoutParams params = item.tv_im_num.getLayoutParams();
            if (info.getUnread().length() != 1) {
                params.width += 10;
            }
            item.tv_im_num.setLayoutParams(params);

            return convertView;
        }
        private class IMItem{
            ImageView iv_listim_avatar;
            TextView tv_listim_name;
            TextView tv_listim_msg;
            TextView tv_listim_time;
            TextView tv_im_num;
        }
    }

    /**
     * 广播更新页面
     */
    private BroadcastReceiver imBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renvovel.graceconsultant.player.MESSAGE_REFRESH")) {
                initNetwork();
            } else if (intent.getAction().equals("com.gracepay.action.login")) {
                IMListActivity.this.finish();
            }else {
                setUnreadStatus(list);
                mIMAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imBroadcast);
    }

    /**
     * 设置未读状态
     */
    private void setUnreadStatus(List<IMInfo> data) {
        List<String> list = new ArrayList<>();
        for (IMInfo imInfo : data) {
            list.add(imInfo.getUser_id());
        }
        HashMap<String, Integer> countUnreadMsg = dBManager.getCountUnreadMsg(list);
        for (IMInfo imInfo : data) {
            imInfo.setUnread("0");
            if (countUnreadMsg.containsKey(imInfo.getUser_id())) {
                imInfo.setUnread(String.valueOf(countUnreadMsg.get(imInfo.getUser_id())));
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
    }

    public void getMessage(Context context){
        final DBManager dbManager = new DBManager(context);
        long sns_id = dbManager.getMaxSnsId();
        if (FileUtils.getShareString("user_id") != null) {
            sns_id = dbManager.getMaxSnsIdFrom(FileUtils.getShareString("user_id"));
        }
        HttpUtil.httpGet("https://api.example/v2/usercenter/receive?sns_id=" + sns_id + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<ChatInfoMoudle>() {
            @Override
            public void success(ChatInfoMoudle data) {
                if (data != null && data.getCode() == 0 && data.getData() != null && data.getData().getList() != null) {
                    List<ChatInfo> chatInfos = data.getData().getList();
                    for (ChatInfo chat : chatInfos) {

                        chat.setStatus("1");
                        chat.setIsread(1);
                        chat.setLocal_id(FileUtils.getShareLong("local_id"));
                        FileUtils.setShareLong("local_id", chat.getLocal_id() + 1);
                        FileUtils.setShareLong("sns_id",chat.getSns_id());
                        dbManager.insertChatInfo(chat);
                    }
                    // The list may have counted its unread messages before these were stored.
                    setUnreadStatus(list);
                    mIMAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
