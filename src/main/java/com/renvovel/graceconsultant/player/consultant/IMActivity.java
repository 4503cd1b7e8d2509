/*
 * Runs a one-to-one chat screen with the user whose id, nickname and avatar arrive in the
 * launching intent. The list is filled from the local message database, and pulling down loads
 * older history: first from the database, then from the server when the database has nothing
 * older. Outgoing text, image and drawn messages are stored with status "3" and appended to the
 * list, and the list adapter's getView sends them when it first renders them. The result is
 * written back to the database. Incoming messages arrive as a broadcast of server ids, are read
 * back from the database, appended, and marked read on the server.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.dialog.FSRdialog;
import com.renvovel.graceconsultant.player.dialog.InputDialog;
import com.renvovel.graceconsultant.player.drawboard.NewDrawingBoardActivity;
import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.module.ChatInfoMoudle;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.SendMessageModule;
import com.renvovel.graceconsultant.player.util.BitmapUtils;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.IMImageView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the click listener for the back button, the grid toggle and the send button, all routed
 * through onClick by view id; the layout-change callback is implemented but does nothing.
 */
public class IMActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private TextView tv_im_nickname = null;
    private View backImage = null;
    private ListView list = null;
    private ImageView iv_send = null;
    private Button btn_send = null;
    private EditText edit_message = null;
    private GridView gv_select = null;
    private Activity mActivity = null;
    private DBManager dbManager = null;
    private int count = 0;
    private SwipeRefreshLayout swipe_refresh = null;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Icons for the attachment grid; their order fixes what each cell does in IMGridAdapter:
     * position 0 opens the album, 1 the camera and 2 the drawing dialog.
     */
    private int[] grid_items = new int[]{
            R.mipmap.ic_image, R.mipmap.ic_camera, R.mipmap.ic_pen
    };

    InputMethodManager inputManager = null;
    boolean flag = false;

    private ImListAdapetr mImListAdapetr = null;
    private List<ChatInfo> mAllChatInfos = null;
    /**
     * Id of the other party, taken from the intent; it filters every database query and is stored
     * in shared preferences under "user_id" until onDestroy removes it.
     */
    private String user_id = null;
    private String avatar = null;

    private DisplayImageOptions mAvatarOptions = null;
    private DisplayImageOptions mChatOptions = null;

    private String mPageName = "IMActivity";

    /**
     * Request codes passed to startActivityForResult; doHandlerPhoto also uses them to choose
     * between the album and the camera, and onActivityResult compares against PIC_FROM_CAMERA to
     * treat camera files specially.
     */
    private final int PIC_FROM＿LOCALPHOTO = 1;
    private final int PIC_FROM_CAMERA = 2;

    /**
     * Set when the screen was opened for an unread conversation, so onDestroy also sends the
     * unread-refresh broadcast.
     */
    private boolean isHasNewMessage = false;

    /**
     * Shared by every getView call and reassigned at the start of each one, so it only refers to
     * the row currently being bound.
     */
    private ImListAdapetr.ViewHolder holder = null;

    /**
     * Time labels use the short "HH:mm" form for messages from today and the full date form for
     * any other day.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    private long showChatTime = 0;

    /**
     * Bookmarks for the time-label logic in ImListAdapetr.notifyDataSetChanged: the first one is
     * the list head seen on the previous call and the second is the newest message that was given
     * a time label.
     */
    private ChatInfo fistChatInfo;
    private ChatInfo lastChatInfo;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_layout);

        mActivity = this;

        // Assigned before init() so the long-click copy handler bound in getView always finds the
        // clipboard.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // The status bar tint is only applied from KitKat on, which is the oldest version that
        // supports translucent status bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg);
        }
        init();
        // A short conversation of fewer than ten stored rows triggers one history load at once, so
        // the user does not have to pull down to see earlier messages.
        if(mAllChatInfos.size()<10){
            onRefreshListener.onRefresh();
        }
    }

    /**
     * The order matters: views must exist before listeners are attached, and initEvent creates
     * onRefreshListener, which onCreate calls right after init(). initData builds the adapter that
     * the later callbacks refresh.
     */
    private void init() {
        initView();
        initEvent();
        initData();
        initSoftKey();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        tv_im_nickname = (TextView) findViewById(R.id.tv_im_nickname);
        backImage = findViewById(R.id.backImage);
        list = (ListView) findViewById(R.id.list);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        iv_send = (ImageView) findViewById(R.id.iv_send);
        btn_send = (Button) findViewById(R.id.btn_send);
        edit_message = (EditText) findViewById(R.id.edit_message);
        gv_select = (GridView) findViewById(R.id.gv_select);

        swipe_refresh.setColorSchemeResources(R.color.blue, R.color.red, R.color.green);
    }

    private void initEvent() {
        backImage.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        // Any touch on the message list hides the attachment grid and resets the toggle icon;
        // returning false lets the list still scroll and handle clicks.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_send.setImageResource(R.mipmap.ic_im_choice_hide);
                        gv_select.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

        edit_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty input swaps the grid toggle for the send button, and clearing the text
                // swaps them back. Whitespace-only text still shows the send button; onClick
                // rejects it.
                if (s.length() > 0) {
                    iv_send.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    iv_send.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The same listener serves the pull-down gesture and the direct call in onCreate, so both
        // paths go through loadMore.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        };
        swipe_refresh.setOnRefreshListener(onRefreshListener);
    }

    public void initData() {
        // 接收开启this的activity的intent
        Intent IMListActivityIntent = getIntent();

        tv_im_nickname.setText(IMListActivityIntent.getStringExtra("nickname"));
        user_id = IMListActivityIntent.getStringExtra("user_id");
        avatar = IMListActivityIntent.getStringExtra("avatar");
        // Records the open conversation in shared preferences; onDestroy removes it again.
        FileUtils.setShareString("user_id", user_id);

        // 消息数据库
        dbManager = new DBManager(this);
        // Loads the stored messages for this user up to the highest server id known to the
        // database, to form the initial contents of the list.
        mAllChatInfos = dbManager.queryChatInfoList(user_id, dbManager.getMaxSnsId());

        // The extra defaults to true, so only an explicit false marks the conversation read, both
        // locally and on the server. The server call uses the last server id that was saved in
        // shared preferences.
        if (IMListActivityIntent.getBooleanExtra("isread", true) == false) {//标记为未读的
            isHasNewMessage = true;
            dbManager.markRead(user_id);
            markRead(FileUtils.getShareLong("sns_id") + "");
        }

        // Avatars are cached in memory and on disk and drawn with a large corner radius, so they
        // appear as circles; a missing URI shows the default avatar.
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        mChatOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_loading)
                .showImageForEmptyUri(R.drawable.chat_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 设置gridview
        gv_select.setAdapter(new IMGridAdapter());

        // The adapter reads mAllChatInfos directly, so every later change to that list must be
        // followed by notifyDataSetChanged, which also recomputes the time labels.
        mImListAdapetr = new ImListAdapetr();
        list.setAdapter(mImListAdapetr);

        mImListAdapetr.notifyDataSetChanged();
        if (mAllChatInfos.size() != 0) {
            list.setSelection(130);
        }

        /**
         * 注册
         */
        registerReceiver(messageReceiver, new IntentFilter("com.renvovel.graceconsultant.player.IS_CHAT_REFRESH"));
    }

    /**
     * 加载更早的历史消息
     */
    public void loadMore() {
        // Normal transcript mode stops the list from jumping to the bottom while older rows are
        // being put in front.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);


        if (mAllChatInfos.size() == 0) {
            loadMoreFromServer();
        } else {
            // Asks the database for messages older than the current first row by passing its
            // server id minus one as the upper bound. An empty result falls through to the server.
            List<ChatInfo> moreChatinfos = dbManager.queryChatInfoList(user_id, mAllChatInfos.get(0).getSns_id() - 1);
            if (moreChatinfos.size() == 0) {
                loadMoreFromServer();
            } else {
                // Older rows go in front of the list; selecting index moreChatinfos.size() keeps
                // the row that used to be on top in view. With 20 rows loaded, the old first row
                // is now at index 20.
                mAllChatInfos.addAll(0, moreChatinfos);
                mImListAdapetr.notifyDataSetChanged();
                swipe_refresh.setRefreshing(false);
                list.setSelection(moreChatinfos.size());
            }
        }
    }

    /**
     * 服务器获取历史消息
     */
    public void loadMoreFromServer() {
        // Requests history older than the smallest server id stored for this user, with 70-second
        // timeouts because history pages can be large.
        OkHttpUtils.get("https://api.example/v2/usercenter/sns-history?sns_id=" + dbManager.getMinSnsIdByUser(user_id) + "&user_id=" + user_id + "&offset=0&access-token=" + FileUtils.getShareString("token"))
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.DEFAULT)
                .connTimeOut(70000)
                .writeTimeOut(70000)
                .readTimeOut(70000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A response code of 0 means success. Any other code logs the server
                        // message and shows a network-error toast.
                        ChatInfoMoudle data = new Gson().fromJson(s, ChatInfoMoudle.class);
                        if (data.getCode() == 0) {
                            List<ChatInfo> chatInfoList = data.getData().getList();
                            if (chatInfoList.size() != 0) {
                                // Walking backwards and inserting each item at index 0 keeps the
                                // server's order ahead of the existing rows. For [A, B, C], the
                                // loop inserts C, then B before it, then A, giving A, B, C, then
                                // the old rows.
                                for (int i = chatInfoList.size() - 1; i >= 0; i--) {
                                    // History rows get status "0", which getView draws with no
                                    // spinner and no failure icon. Each row is also cached in the
                                    // database, so the next loadMore finds it locally.
                                    chatInfoList.get(i).setStatus(0 + "");
                                    dbManager.insertChatInfo(chatInfoList.get(i));
                                    mAllChatInfos.add(0, chatInfoList.get(i));
                                }
                            }
                            mImListAdapetr.notifyDataSetChanged();
                            // Scrolls so the previously first row keeps its position under the
                            // newly added history.
                            list.setSelection(chatInfoList.size());
                        } else {
                            Log.d("loren+onResponse", data.getMsg() + "-->>data.getMsg()---<<--");
                            showToast("网络异常,请重试");
                        }
                        // The refresh spinner is stopped on success, on a server error and in
                        // onError, so it never stays spinning.
                        swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // The toast is shown only when there was no HTTP response at all; HTTP
                        // error responses end silently apart from stopping the spinner.
                        if (response == null) {
                            showToast("网络异常,请重试");
                        }
                        swipe_refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * 标记已读
     */
    public void markRead(String sns_id) {
        // Sends the last seen server id and the partner's id as JSON to the mark-read endpoint. A
        // data value of "1" means the server accepted it, and only a non-zero response code is
        // shown to the user.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sns_id", sns_id);
        jsonObject.addProperty("user_id", user_id);
        HttpUtil.httpGet("https://api.example/v2/usercenter/mark-read?access-token=" + FileUtils.getShareString("token"), jsonObject.toString(), new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                super.success(data);
                if (data.getCode() == 0) {
                    if (data.getData().equals("1")) {
                        Log.d("wsy", "标记已读");
                    } else {
                        Log.d("wsy", "标记已读失败");
                    }
                } else {
                    showToast(data.getMsg());
                }
            }

            @Override
            public void complete() {
                super.complete();
            }
        });
    }


    public void initSoftKey() {
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Touching the input field hides the grid and switches to always-scroll mode, so the
        // newest message stays visible when the keyboard shrinks the list. Returning false still
        // lets the field take focus.
        edit_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gv_select.setVisibility(View.GONE);
                    list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                return false;
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Starts page analytics under mPageName; onPause closes the same page with matching calls.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
    }

    ;

    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData and clears the stored partner id. The refresh
        // broadcasts that follow let other screens reload their message lists.
        unregisterReceiver(messageReceiver);
        FileUtils.removeShareString("user_id");
        // Only a conversation that was opened unread also asks listeners to recount unread
        // messages.
        if (isHasNewMessage) {
            Intent intent = new Intent("com.renvovel.graceconsultant.player.MESSAGE_UNREAD_REFRESH");
            sendBroadcast(intent);
        }
        sendBroadcast(new Intent("com.renvovel.graceconsultant.player.MESSAGE_REFRESH"));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;

            case R.id.iv_send:
                // Each toggle installs a fresh staggered slide-in animation for the grid cells,
                // and always-scroll keeps the newest message in view while the grid changes the
                // list's height.
                gv_select.setLayoutAnimation(geGridLayoutAnimationController());
                list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                if (gv_select.getVisibility() == View.VISIBLE) {
                    gv_select.setVisibility(View.GONE);

                    Animation animation_hide = AnimationUtils.loadAnimation(IMActivity.this, R.anim.anim_im_hide);
                    iv_send.startAnimation(animation_hide);
                    // The toggle icon is swapped only when its animation ends, so the new icon
                    // does not appear partway through the animation.
                    animation_hide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_send.setImageResource(R.mipmap.ic_im_choice_hide);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                } else {
                    Animation animation_show = AnimationUtils.loadAnimation(IMActivity.this, R.anim.anim_im_show);
                    iv_send.startAnimation(animation_show);
                    animation_show.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_send.setImageResource(R.mipmap.ic_im_choice_show);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    gv_select.setVisibility(View.VISIBLE);


                }
                break;
            case R.id.btn_send: {
                String content = edit_message.getText().toString();
                // Content that trims to empty is rejected with a toast. Otherwise the field is
                // cleared and the untrimmed text is sent as type "0".
                if (TextUtils.isEmpty(content.trim())) {
                    showToast("发送内容为空");
                } else {
                    edit_message.setText("");
                    sendMessage(content, 0 + "");
                }

            }

            break;

        }
    }

    private void sendMessage(String content, String type) {

        // Builds an outgoing message: from "1" puts it on the right-hand side in getView, and the
        // type string picks the upload path in ImListAdapetr.sendMessage.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setContent(content);
        chatInfo.setUser_id(user_id);
        chatInfo.setFrom("1");
        chatInfo.setType(type);

        switch (type) {
            case "0":
                chatInfo.setContent(content);
                break;
            case "3":
                chatInfo.setContent(content);
                break;
            case "1":


            case "2":

                break;
        }
        // The creation time is stored in whole seconds, the unit that getView multiplies by 1000
        // and that the time-label logic divides by 60.
        long secondTime = System.currentTimeMillis() / 1000;
        chatInfo.setCreated_at(secondTime);
        chatInfo.setStatus("3");

        // 判断本地存储变量是否为空，为空创建为0
        if (FileUtils.getShareLong("local_id") == -1) {
            // A stored value of -1 is treated as never set and starts the counter at 0. The
            // message then takes the current value and the stored value moves on by one: a stored
            // 5 gives this message local_id 5 and leaves 6 for the next.
            FileUtils.setShareLong("local_id", 0);
        }

        // 设置本地变量值
        chatInfo.setLocal_id(FileUtils.getShareLong("local_id"));

        // 增加本地变量值
        FileUtils.setShareLong("local_id", chatInfo.getLocal_id() + 1);
        // Status "3" marks the message as not yet sent. It is saved and appended here, and the
        // adapter sends it when it first renders the row.
        dbManager.insertChatInfo(chatInfo);
        mAllChatInfos.add(chatInfo);

        mImListAdapetr.notifyDataSetChanged();
        iv_send.setImageResource(R.mipmap.ic_im_choice_hide);
        flag = false;
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    ;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    private File picFile = null;
    private Uri photoUri = null;

    /**
     * 处理照相和选择本地照片
     *
     * @param type
     */
    private void doHandlerPhoto(int type) {
        try {

            // Album picks go to PhotoAlbumActivity; its chosen paths come back through
            // onActivityResult.
            if (type == PIC_FROM＿LOCALPHOTO) {
                Intent localIntent = new Intent(this, PhotoAlbumActivity.class);
                startActivityForResult(localIntent, PIC_FROM＿LOCALPHOTO);
            } else {
                // Camera shots are written to one fixed file, im.jpeg, in an "im" folder on
                // external storage, so each new shot replaces the previous one. picFile keeps the
                // path for onActivityResult in case the camera returns no data.
                File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/im");
                // 如果路径不存在
                if (!pictureFileDir.exists()) {
                    pictureFileDir.mkdirs();
                }
                picFile = new File(pictureFileDir, "im.jpeg");
                // Passing EXTRA_OUTPUT makes the camera save the full image at photoUri instead of
                // returning a thumbnail.
                photoUri = Uri.fromFile(picFile);

                // 调用系统的拍照功能
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
                // 指定调用相机拍照后照片的储存路径
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent getCropImageIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");
        return intent;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0X20) {
            if (data != null) {
                ArrayList<String> selectedImage = data.getStringArrayListExtra("selectedImage");
                if (selectedImage != null) {
                    for (int i = 0; i < selectedImage.size(); i++) {
                        picFile = new File(selectedImage.get(i));
                        if (picFile == null) {
                            return;
                        }
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setContent("file://" + selectedImage.get(i));
                        chatInfo.setUser_id(user_id);
                        chatInfo.setFrom("1");
                        chatInfo.setType("1");
                        long secondTime = System.currentTimeMillis() / 1000;
                        chatInfo.setCreated_at(secondTime);
                        chatInfo.setStatus("3");

                        // 判断本地存储变量是否为空，为空创建为0
                        if (FileUtils.getShareLong("local_id") == -1) {
                            FileUtils.setShareLong("local_id", 0);
                        }

                        // 设置本地变量值
                        chatInfo.setLocal_id(FileUtils.getShareLong("local_id"));

                        // 增加本地变量值
                        FileUtils.setShareLong("local_id", chatInfo.getLocal_id() + 1);
                        dbManager.insertChatInfo(chatInfo);

                        mAllChatInfos.add(chatInfo);
                    }
                    mImListAdapetr.notifyDataSetChanged();
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A canceled result adds nothing, whichever screen was started.
            return;
        } else {
            // When the result carries a URI, it is resolved to a file path and replaces picFile.
            // Without data, picFile still holds the camera file chosen in doHandlerPhoto.
            if (data != null) {
                photoUri = data.getData();
                if (photoUri == null) {
                    return;
                }
                picFile = new File(FileUtils.getPath(this, data.getData()));
            }

            BitmapFactory.Options bf_options = new BitmapFactory.Options();
            bf_options.inJustDecodeBounds = true;
            // Every non-canceled result that does not use 0X20 ends here, whatever its request
            // code, and produces an image message from picFile whenever picFile is set.
            if (picFile != null) {

                // Camera files are passed through BitmapUtils.getBitmapDegree, and the file it
                // returns replaces picFile before the message is built.
                if (requestCode == PIC_FROM_CAMERA) {
                    picFile = BitmapUtils.getBitmapDegree(picFile);
                }

                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setContent("file://" + picFile.getPath());
                chatInfo.setUser_id(user_id);
                chatInfo.setFrom("1");
                chatInfo.setType("1");
                long secondTime = System.currentTimeMillis() / 1000;
                chatInfo.setCreated_at(secondTime);
                chatInfo.setStatus("3");

                // 判断本地存储变量是否为空，为空创建为0
                if (FileUtils.getShareLong("local_id") == -1) {
                    FileUtils.setShareLong("local_id", 0);
                }

                // 设置本地变量值
                chatInfo.setLocal_id(FileUtils.getShareLong("local_id"));

                // 增加本地变量值
                FileUtils.setShareLong("local_id", chatInfo.getLocal_id() + 1);
                dbManager.insertChatInfo(chatInfo);
                mAllChatInfos.add(chatInfo);
                mImListAdapetr.notifyDataSetChanged();
                // The toggle icon is set to its "shown" state and flag to true, while a text send
                // in sendMessage resets both.
                iv_send.setImageResource(R.mipmap.ic_im_choice_show);
                flag = true;
            }
        }
    }

    /**
     *
     * 计算缩放比例
     */
    private int computeSampleSize(BitmapFactory.Options options,
                                  int minSideLength, int maxNumOfPixels) {
        // Rounds the initial estimate up to a power of two when it is below 8. For example, an
        // initial 3 goes 1 → 2 → 4 and returns 4.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize < 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = initialSize / 7 / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算初始的缩放比例
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
                                         int maxNumOfPixels) {
        // The lower bound is the smallest factor that keeps the pixel count under maxNumOfPixels,
        // and the upper bound is the largest that keeps both sides at or above minSideLength. For
        // 4000×3000 with maxNumOfPixels 1,000,000 and minSideLength -1: ceil(sqrt(12)) = 4 and the
        // upper bound is 128.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the bounds do not overlap, the pixel limit wins by returning lowerBound. Otherwise
        // -1 marks a missing limit: with neither limit the result is 1, and with only the pixel
        // limit it is lowerBound. In the example above that is 4.
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        }
        return lowerBound;
    }

    /**
     * Adapter for the three-cell attachment grid. Each cell's click action depends only on its
     * position.
     */
    class IMGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grid_items.length;
        }

        @Override
        public Object getItem(int position) {
            return grid_items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell view, and convertView is not reused.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.chat_grid_item, null);
            ImageView iv_function = (ImageView) convertView.findViewById(R.id.iv_fuction);
            iv_function.setImageResource(grid_items[position]);
            iv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) { //相册
                        doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
                    } else if (position == 1) {//相机
                        doHandlerPhoto(PIC_FROM_CAMERA);
                    } else if (position == 2) {//画板
                        FSRdialog fsRdialog = new FSRdialog(mActivity);
                        // The drawing dialog offers three routes: sending its text directly,
                        // typing custom text in an InputDialog, or opening the drawing board with
                        // request code 0. Both text routes ignore empty text and send type "3".
                        fsRdialog.setCallBackListener(new FSRdialog.callBackListener() {
                            @Override
                            public void getSendText(String text) {
                                if (!TextUtils.isEmpty(text)) {
                                    sendMessage(text, "3");
                                    gv_select.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void go2Custom() {
                                InputDialog mInputDialog = new InputDialog(mActivity);
                                mInputDialog.setCallBackListener(new InputDialog.callBackListener() {
                                    @Override
                                    public void getInputText(String text) {
                                        if (!TextUtils.isEmpty(text)) {
                                            sendMessage(text, "3");
                                            gv_select.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                mInputDialog.show();
                            }

                            @Override
                            public void go2DrawBoard() {
                                Intent intent = new Intent(IMActivity.this, NewDrawingBoardActivity.class);
                                startActivityForResult(intent, 0);
                            }

                        });
                        fsRdialog.show();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * gradview 动画设置
     *
     * @return
     */
    private LayoutAnimationController geGridLayoutAnimationController() {
        // Each grid cell slides in from the bottom over 500 ms with an overshoot of tension 1.7.
        // The controller delay is a fraction of the animation length, so each cell starts 0.15 ×
        // 500 = 75 ms after the one before.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_bottom);
        animation.setInterpolator(new OvershootInterpolator(1.7f));
        animation.setDuration(500);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.15f);
        return controller;
    }

    /**
     * Adapter for the message list. It renders mAllChatInfos, keeps the time labels up to date and
     * starts network sends for rows that are still pending.
     */
    class ImListAdapetr extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllChatInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllChatInfos.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // from "0" gives the left-hand layout (type 0), "1" the right-hand layout (type 1),
            // and any other value falls back to the left.
            return mAllChatInfos.get(position).getFrom().equals("0") ? 0 : mAllChatInfos.get(position).getFrom().equals("1") ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType can return, so the list keeps separate
            // recycled views for each layout.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recomputes which rows show a time label before redrawing. Times are compared in whole
         * minutes (created_at / 60), and a gap has to be more than 4 minutes, so at least 5,
         * before a new label appears.
         */
        public void notifyDataSetChanged() {
            //----------处理聊天界面时间显示的条目----------
            if (mAllChatInfos != null && mAllChatInfos.size() > 0) {
                // 将从服务器拿下来的第一条消息第给他显示时间
                mAllChatInfos.get(0).setIsShowTime(true);
                // 如果没有找到初始值，则赋值
                if (fistChatInfo == null && lastChatInfo == null) {
                    // On the first call both bookmarks start at the head row, so the
                    // appended-messages branch below scans the whole list.
                    fistChatInfo = lastChatInfo = mAllChatInfos.get(0);
                }
                // 如果第一条消息不是初始化
                if (mAllChatInfos.get(0) != fistChatInfo) {
                    //---- 获取往前添加的第一条时间
                    long preShowTime = mAllChatInfos.get(0).getCreated_at() / 60;
                    //将往前添加的第一条给它显示时间
                    mAllChatInfos.get(0).setIsShowTime(true);
                    // Rows were put in front of the list. The loop scans the new rows up to the
                    // old head, adds a label after each gap of more than 4 minutes, and stops at a
                    // row in the same minute as the old head. That row gets the label and the old
                    // head loses its own, so one minute is never labeled twice.
                    for (int i = 1; i < mAllChatInfos.indexOf(fistChatInfo); i++) {

                        //如果往前添加条目和第一条获取的条目分钟数相等(同一分钟内),第一条的显示时间为false
                        if (mAllChatInfos.get(i).getCreated_at() / 60 == fistChatInfo.getCreated_at() / 60) {
                            mAllChatInfos.get(i).setIsShowTime(true);
                            fistChatInfo.setIsShowTime(false);
                            break;
                        }

                        //往前添加的条目和前条目大于4分钟的显示时间
                        if (mAllChatInfos.get(i).getCreated_at() / 60 - preShowTime > 4) {
                            // preShowTime moves to each newly labeled row, so the next gap is
                            // measured from the latest label and not from the head.
                            mAllChatInfos.get(i).setIsShowTime(true);
                            preShowTime = mAllChatInfos.get(i).getCreated_at() / 60;
                        }
                    }
                } else {
                    //加上最后一条的时间
                    for (int i = mAllChatInfos.indexOf(lastChatInfo) + 1; i < mAllChatInfos.size(); i++) {
                        // Rows were appended. Starting after the last labeled row, a row gets a
                        // label when it is more than 4 minutes later. With the last label at
                        // minute 100, rows at 103 and 106 give gaps of 3 and 6, so only 106 is
                        // labeled and it becomes the new reference.
                        if (mAllChatInfos.get(i).getCreated_at() / 60 - lastChatInfo.getCreated_at() / 60 > 4) {
                            mAllChatInfos.get(i).setIsShowTime(true);
                            lastChatInfo = mAllChatInfos.get(i);
                        }
                    }
                }
                // Saves the current head so the next call can tell whether rows were put in front.
                fistChatInfo = mAllChatInfos.get(0);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New views are inflated for the row's side and fill a ViewHolder; recycled views get
            // their holder back from the tag. The avatar is loaded only at inflation, because each
            // side always shows the same person.
            int itemViewType = getItemViewType(position);

            ChatInfo chatInfo = mAllChatInfos.get(position);
            final String msgType = chatInfo.getType();
            if (convertView == null) {
                switch (itemViewType) { // 每个item的数据类型[左|右]
                    case 0:
                        convertView = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_item_left, null);
                        holder = new ViewHolder();

                        holder.iv_image = (IMImageView) convertView.findViewById(R.id.iv_image);
                        holder.iv_progressbar = (ImageView) convertView.findViewById(R.id.iv_progressbar);
                        holder.ll_root = convertView.findViewById(R.id.ll_root);
                        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                        holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                        holder.mSendTime = (TextView) convertView.findViewById(R.id.tv_im_send_time_left);

                        ImageLoader.getInstance().displayImage(avatar, holder.iv_avatar, mAvatarOptions);
                        convertView.setTag(holder);
                        break;
                    case 1:

                        // 自己的

                        convertView = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_item_right, null);
                        holder = new ViewHolder();

                        holder.iv_image = (IMImageView) convertView.findViewById(R.id.iv_image);
                        holder.iv_progressbar = (ImageView) convertView.findViewById(R.id.iv_progressbar);
                        holder.ll_root = convertView.findViewById(R.id.ll_root);
                        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                        holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                        // Only the right-hand layout looks up iv_fail and ll_follow_heart, which
                        // is why the code touches them only when itemViewType is 1.
                        holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
                        holder.mSendTime = (TextView) convertView.findViewById(R.id.tv_im_send_time_right);
                        holder.ll_follow_heart = (LinearLayout) convertView.findViewById(R.id.ll_follow_heart);

                        ImageLoader.getInstance().displayImage(FileUtils.getShareString("useravatar"), holder.iv_avatar, mAvatarOptions);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Resets the visibility that the type branches below change, so a recycled row does
            // not keep the state of its previous message.
            holder.tv_msg.setVisibility(View.VISIBLE);
            holder.iv_image.setVisibility(View.GONE);
            holder.ll_root.setVisibility(View.VISIBLE);
            holder.iv_avatar.setVisibility(View.VISIBLE);
            if (itemViewType == 1) {
                holder.ll_follow_heart.setVisibility(View.GONE);
            }

            if (mAllChatInfos.get(position).isShowTime()) {
                // created_at is in seconds, so it is multiplied by 1000 to get the milliseconds
                // Date expects.
                Date date = new Date(mAllChatInfos.get(position).getCreated_at() * 1000);
                if (DateUtils.isToday(date.getTime())) {
                    holder.mSendTime.setText(dateFormat.format(date));
                } else {
                    holder.mSendTime.setText(simpleDateFormat.format(date));
                }
                holder.mSendTime.setVisibility(View.VISIBLE);
            } else {
                holder.mSendTime.setVisibility(View.GONE);
            }

            // Tapping an image opens it in the enlarge screen with request code 1, and the screen
            // transition animations are replaced.
            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IMActivity.this, EnlargeImageActivity.class);
                    intent.putExtra("image", mAllChatInfos.get(position).getContent());
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
                }
            });

            // Rows of type 1 (own messages) choose their body by message type and then show the
            // send state by status; other rows choose only the body.
            if (itemViewType == 1) {

                if (TextUtils.equals("0", msgType)) {
                    holder.ll_root.setBackground(getResources().getDrawable(R.drawable.chat_bj_yellow));
                    holder.tv_msg.setVisibility(View.VISIBLE);
                    holder.iv_image.setVisibility(View.GONE);
                    if (mAllChatInfos.get(position).getContent() != null) {
                        holder.tv_msg.setText(mAllChatInfos.get(position).getContent());
                    }
                } else if (TextUtils.equals("1", msgType)) {
                    holder.ll_root.setBackground(getResources().getDrawable(R.drawable.transparent));

                    holder.tv_msg.setVisibility(View.GONE);
                    holder.iv_image.setVisibility(View.VISIBLE);
                    String content = mAllChatInfos.get(position).getContent();

                    Log.d("loren+getView", content + "-->>content---<<--");
                    if (!TextUtils.isEmpty(mAllChatInfos.get(position).getContent())) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv_image.getLayoutParams();

                        if (TextUtils.regionMatches("file", 0, mAllChatInfos.get(position).getContent(), 0, 4)) {

                            String filePath = mAllChatInfos.get(position).getContent().substring(7);
                            BitmapFactory.Options bf_options = new BitmapFactory.Options();
                            bf_options.inJustDecodeBounds = true;
                            Bitmap bmp = BitmapFactory.decodeFile(filePath, bf_options);
                            int width = bf_options.outWidth;
                            int height = bf_options.outHeight;
                            // Images that fit within 160 dp on both sides keep their pixel size.
                            // If decoding failed, both sizes are 0 and the old layout params are
                            // kept.
                            if (width <= ViewUtils.Dp2Px(160) && height <= ViewUtils.Dp2Px(160)) {
                                params.height = height;
                                params.width = width;

                                if (width == 0 && height == 0) {
                                    Log.d("loren+getView", bmp + "-->>null---获取本地图片大小失败<<--");
                                } else {
                                    holder.iv_image.setLayoutParams(params);
                                }
                            } else {
                                // Larger images are scaled so the longer side is 160 dp,
                                // multiplying before dividing to keep integer precision. With 160
                                // dp = 480 px, an 800×1200 image gets width 480 × 800 / 1200 = 320
                                // and height 480.
                                if (height > width) {
                                    //                                                     160Dp|width  //height
                                    params.width = ViewUtils.Dp2Px(160) * width / height;
                                    params.height = ViewUtils.Dp2Px(160);
                                } else {
                                    //                                                     160Dp|height  //width
                                    params.height = ViewUtils.Dp2Px(160) * height / width;
                                    params.width = ViewUtils.Dp2Px(160);
                                }
                                holder.iv_image.setLayoutParams(params);
                            }
                        } else if (TextUtils.regionMatches("http", 0, mAllChatInfos.get(position).getContent(), 0, 4)) {
                            // Remote images use the width and height stored with the message,
                            // since their files are not on the device, and follow the same rule of
                            // 160 dp on the longer side.
                            if (mAllChatInfos.get(position).getHeight() > mAllChatInfos.get(position).getWidth()) {
                                params.width = ViewUtils.Dp2Px(160) * mAllChatInfos.get(position).getWidth() / mAllChatInfos.get(position).getHeight();
                                params.height = ViewUtils.Dp2Px(160);
                            } else {
                                params.height = ViewUtils.Dp2Px(160) * mAllChatInfos.get(position).getHeight() / mAllChatInfos.get(position).getWidth();
                                params.width = ViewUtils.Dp2Px(160);
                            }
                            holder.iv_image.setLayoutParams(params);
                        }
                    }
                    ImageLoader.getInstance().displayImage(mAllChatInfos.get(position).getContent(), holder.iv_image, mChatOptions);
                } else if (TextUtils.equals("4", msgType)) {
                    // Type "4" rows hide the bubble, avatar and both status icons. The send method
                    // removes such rows from the list before each send.
                    holder.ll_root.setVisibility(View.GONE);
                    holder.iv_progressbar.setVisibility(View.GONE);
                    holder.iv_fail.setVisibility(View.GONE);
                    holder.iv_avatar.setVisibility(View.GONE);
                } else if (TextUtils.equals("3", msgType)) {
                    // Type "3" rows show only the heart strip on the yellow bubble; tapping it
                    // opens the drawing board with request code 0.
                    holder.ll_root.setBackgroundResource(R.drawable.chat_bj_yellow);
                    holder.tv_msg.setVisibility(View.GONE);
                    holder.iv_image.setVisibility(View.GONE);
                    holder.ll_follow_heart.setVisibility(View.VISIBLE);
                    holder.ll_follow_heart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(IMActivity.this, NewDrawingBoardActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    });

                }

                // Status "0" means sent, "1" failed with a retry icon, "2" in flight with a
                // spinning progress icon, and "3" not yet sent.
                switch (Integer.parseInt(chatInfo.getStatus())) {
                    case 0:
                        holder.iv_progressbar.setVisibility(View.GONE);
                        holder.iv_progressbar.clearAnimation();
                        holder.iv_fail.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.iv_fail.setVisibility(View.VISIBLE);
                        holder.iv_progressbar.clearAnimation();
                        holder.iv_progressbar.setVisibility(View.GONE);
                        holder.iv_fail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry deletes the stored row and moves the message to the end of
                                // the list with a new local_id and the current time. It then
                                // stores it again with status "3", so the next render sends it
                                // once more.
                                ChatInfo chatInfo = mAllChatInfos.get(position);
                                dbManager.deleteChatInfo(chatInfo);
                                chatInfo.setStatus("3");
                                chatInfo.setCreated_at(System.currentTimeMillis() / 1000);

                                // Compares by reference and steps back after each removal, so no
                                // row is skipped when a match is removed.
                                for (int i = 0; i < mAllChatInfos.size(); i++) {
                                    if (chatInfo == mAllChatInfos.get(i)) {
                                        mAllChatInfos.remove(i);
                                        i--;
                                    }
                                }
                                // 判断本地存储变量是否为空，为空创建为0
                                if (FileUtils.getShareLong("local_id") == -1) {
                                    FileUtils.setShareLong("local_id", 0);
                                }

                                // 设置本地变量值
                                chatInfo.setLocal_id(FileUtils.getShareLong("local_id"));

                                // 增加本地变量值
                                FileUtils.setShareLong("local_id", chatInfo.getLocal_id() + 1);
                                mAllChatInfos.add(chatInfo);

                                dbManager.insertChatInfo(chatInfo);

                                mImListAdapetr.notifyDataSetChanged();

                                flag = false;
                            }
                        });
                        break;
                    case 2:
                        holder.iv_progressbar.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(IMActivity.this, R.anim.bufferring);
                        animation.setInterpolator(new LinearInterpolator());
                        holder.iv_progressbar.startAnimation(animation);
                        holder.iv_fail.setVisibility(View.GONE);
                        break;
                    case 3:
                        // The status is set to "2" before sending, so a later redraw of the same
                        // row shows the spinner without starting a second send. Image rows are
                        // sent only when picFile is set.
                        mAllChatInfos.get(position).setStatus("2");
                        holder.iv_fail.setVisibility(View.GONE);
                        Animation animation2 = AnimationUtils.loadAnimation(IMActivity.this, R.anim.bufferring);
                        animation2.setInterpolator(new LinearInterpolator());
                        holder.iv_progressbar.setVisibility(View.VISIBLE);
                        holder.iv_progressbar.startAnimation(animation2);

                        if (mAllChatInfos.get(position).getType().equals(0 + "")) {
                            sendMessage(mAllChatInfos.get(position), 0);
                        } else if (mAllChatInfos.get(position).getType().equals(1 + "")) {
                            if (picFile != null) {
                                sendMessage(mAllChatInfos.get(position), 1);
                            }
                        } else if (mAllChatInfos.get(position).getType().equals(3 + "")) {
                            sendMessage(mAllChatInfos.get(position), 3);

                        }
                        break;
                }
            } else {
                // Rows from the other party show text on the other bubble background or an image
                // sized like own images, and have no status icons.
                if (TextUtils.equals("0", msgType)) {
                    holder.ll_root.setBackground(getResources().getDrawable(R.drawable.ic_chat_other_bg));
                    holder.tv_msg.setVisibility(View.VISIBLE);
                    holder.iv_image.setVisibility(View.GONE);

                    if (mAllChatInfos.get(position).getContent() != null) {
                        holder.tv_msg.setText(mAllChatInfos.get(position).getContent());
                    }
                } else if (TextUtils.equals("1", msgType)) {
                    holder.ll_root.setBackground(getResources().getDrawable(R.drawable.transparent));

                    holder.tv_msg.setVisibility(View.GONE);
                    holder.iv_image.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(mAllChatInfos.get(position).getContent())) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv_image.getLayoutParams();

                        if (TextUtils.regionMatches("file", 0, mAllChatInfos.get(position).getContent(), 0, 4)) {

                            String filePath = mAllChatInfos.get(position).getContent().substring(7);
                            BitmapFactory.Options bf_options = new BitmapFactory.Options();
                            bf_options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, bf_options);
                            int width = bf_options.outWidth;
                            int height = bf_options.outHeight;
                            if (width <= ViewUtils.Dp2Px(160) && height <= ViewUtils.Dp2Px(160)) {
                                params.height = height;
                                params.width = width;

                                if (width == 0 && height == 0) {
                                    Log.d("wsy", "获取本地图片大小失败");
                                } else {
                                    holder.iv_image.setLayoutParams(params);
                                }
                            } else {
                                if (height > width) {
                                    //                                                     160Dp|width  //height
                                    params.width = ViewUtils.Dp2Px(160) * width / height;
                                    params.height = ViewUtils.Dp2Px(160);
                                } else {
                                    //                                                     160Dp|height  //width
                                    params.height = ViewUtils.Dp2Px(160) * height / width;
                                    params.width = ViewUtils.Dp2Px(160);
                                }
                                holder.iv_image.setLayoutParams(params);
                            }
                        } else if (TextUtils.regionMatches("http", 0, mAllChatInfos.get(position).getContent(), 0, 4)) {
                            if (mAllChatInfos.get(position).getHeight() > mAllChatInfos.get(position).getWidth()) {
                                params.width = ViewUtils.Dp2Px(160) * mAllChatInfos.get(position).getWidth() / mAllChatInfos.get(position).getHeight();
                                params.height = ViewUtils.Dp2Px(160);
                            } else {
                                params.height = ViewUtils.Dp2Px(160) * mAllChatInfos.get(position).getHeight() / mAllChatInfos.get(position).getWidth();
                                params.width = ViewUtils.Dp2Px(160);
                            }
                            holder.iv_image.setLayoutParams(params);
                        }
                    }
                    ImageLoader.getInstance().displayImage(mAllChatInfos.get(position).getContent(), holder.iv_image, mChatOptions);
                }
            }

            // The text shown when the row was bound is captured here. A long press copies it only
            // for type "0" messages, and the press is always consumed.
            final String text = holder.tv_msg.getText().toString();
            holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAllChatInfos.get(position).getType().equals("0")) {
                        myClip = ClipData.newPlainText("copy", text);
                        myClipboard.setPrimaryClip(myClip);
                        showToast("复制成功");
                    }
                    return true;
                }
            });

            return convertView;
        }

        /**
         * iv_fail and ll_follow_heart stay null for left-hand rows.
         */
        class ViewHolder {
            IMImageView iv_image;
            ImageView iv_progressbar;
            ImageView iv_fail;
            View ll_root;
            ImageView iv_avatar;
            TextView tv_msg;
            TextView mSendTime;
            LinearLayout ll_follow_heart;
        }

        /**
         * Uploads one pending message and writes the result back. Success gives status "0" and the
         * server's id, and failure gives status "1" with the largest stored id for this user as
         * the id, followed by a database update and a refresh.
         */
        public void sendMessage(ChatInfo chatInfo, int type) {

            // Removes all type "4" rows first, stepping back after each removal so rows next to
            // each other are all removed.
            for (int i = 0; i < mAllChatInfos.size(); i++) {
                if (mAllChatInfos.get(i).getType().equals("4")) {
                    mAllChatInfos.remove(i);
                    i--;
                }
            }

            if (type == 0) {
                // Text messages are posted as form parameters with 3-second timeouts; the
                // OkHttpUtils callbacks run where they can refresh the adapter directly.
                OkHttpUtils.post("https://api.example/v2/usercenter/send?access-token=" + FileUtils.getShareString("token"))
                        .params("local_id", chatInfo.getLocal_id() + "")
                        .params("user_id", chatInfo.getUser_id())
                        .params("type", chatInfo.getType())
                        .params("content", chatInfo.getContent())
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.DEFAULT)
                        .connTimeOut(3000)
                        .writeTimeOut(3000)
                        .readTimeOut(3000)
                        .execute(new StringCallback() {
                            public void onResponse(boolean isFromCache, String s, Request request,
                                                   @Nullable Response response) {
                                SendMessageModule data = new Gson().fromJson(s, SendMessageModule.class);

                                if (data.getCode() == 0) {
                                    chatInfo.setStatus("0");
                                    chatInfo.setSns_id(Long.parseLong(data.getData().getSns_id()));
                                    // The last successful server id is also saved under "sns_id";
                                    // markRead in initData sends it when the screen opens.
                                    FileUtils.setShareLong("sns_id", Long.parseLong(data.getData().getSns_id()));
                                } else {
                                    chatInfo.setStatus("1");
                                    chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                }
                                dbManager.updateChatInfo(chatInfo);
                                mImListAdapetr.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                super.onError(isFromCache, call, response, e);
                                chatInfo.setStatus("1");
                                chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                dbManager.updateChatInfo(chatInfo);
                                mImListAdapetr.notifyDataSetChanged();
                                // Without a response only a network toast is shown. A 401 stops
                                // push, shows a re-login toast, broadcasts the login action and
                                // closes the screen.
                                if (response == null) {
                                    showToast("网络异常");
                                } else if (response.code() == 401) {
                                    JPushInterface.stopPush(IMActivity.this);
                                    showToast("此账号在其他手机上登录过,请重新登录!");
                                    sendBroadcast(new Intent("com.gracepay.action.login"));
                                    IMActivity.this.finish();
                                }
                            }
                        });
            } else if (type == 1) {

                File file;
                if (chatInfo.getContent().contains("file://")) {
                    file = new File(chatInfo.getContent().substring("file://".length(), chatInfo.getContent().length()));

                } else {
                    file = new File(chatInfo.getContent());
                }
                if (file != null) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // The file part is named "name" with the current time in milliseconds plus
                    // ".jpeg" as its file name, and is sent next to the same fields that text
                    // messages use.
                    builder.addFormDataPart("name", new Date().getTime() + ".jpeg", RequestBody.create(MediaType.parse("image/png"), file));
                    builder.addFormDataPart("local_id", chatInfo.getLocal_id() + "");
                    builder.addFormDataPart("user_id", chatInfo.getUser_id());
                    builder.addFormDataPart("type", chatInfo.getType());
                    builder.addFormDataPart("content", chatInfo.getContent());
                    MultipartBody requestBody = builder.build();
                    Request request = new Request.Builder().url("https://api.example/v2/usercenter/send?access-token=" + FileUtils.getShareString("token")).post(requestBody).build();
                    OkHttpClient client = new OkHttpClient();
                    // OkHttp runs enqueue callbacks on a background thread, so these callbacks
                    // update the message and database there and leave the redraw to the
                    // main-thread handler.
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            chatInfo.setStatus("1");
                            chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                            dbManager.updateChatInfo(chatInfo);
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response == null) {
                                showToast("网络异常");
                                chatInfo.setStatus("1");
                                chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                dbManager.updateChatInfo(chatInfo);
                                handler.sendEmptyMessage(0);

                            } else {
                                // The body is read once as a string; a 401 response is handled
                                // after the database update but, unlike the text path, without
                                // closing the screen.
                                SendMessageModule data = new Gson().fromJson(response.body().string(), SendMessageModule.class);
                                if (data.getCode() == 0) {
                                    chatInfo.setStatus("0");
                                    chatInfo.setSns_id(Long.parseLong(data.getData().getSns_id()));
                                } else {
                                    chatInfo.setStatus("1");
                                    chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                }

                                dbManager.updateChatInfo(chatInfo);
                                handler.sendEmptyMessage(0);
                                if (response.code() == 401) {
                                    JPushInterface.stopPush(IMActivity.this);
                                    showToast("此账号在其他手机上登录过,请重新登录!");
                                    sendBroadcast(new Intent("com.gracepay.action.login"));
                                }
                            }
                        }
                    });
                }

            } else if (type == 3) {
                // Drawn messages (type 3) are posted exactly like text messages, including saving
                // the server id under "sns_id".
                OkHttpUtils.post("https://api.example/v2/usercenter/send?access-token=" + FileUtils.getShareString("token"))
                        .params("local_id", chatInfo.getLocal_id() + "")
                        .params("user_id", chatInfo.getUser_id())
                        .params("type", chatInfo.getType())
                        .params("content", chatInfo.getContent())
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.DEFAULT)
                        .connTimeOut(3000)
                        .writeTimeOut(3000)
                        .readTimeOut(3000)
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                SendMessageModule data = new Gson().fromJson(s, SendMessageModule.class);
                                if (data.getCode() == 0) {
                                    chatInfo.setStatus("0");
                                    chatInfo.setSns_id(Long.parseLong(data.getData().getSns_id()));
                                    FileUtils.setShareLong("sns_id", Long.parseLong(data.getData().getSns_id()));
                                } else {
                                    chatInfo.setStatus("1");
                                    chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                }
                                dbManager.updateChatInfo(chatInfo);
                                mImListAdapetr.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                super.onError(isFromCache, call, response, e);
                                chatInfo.setStatus("1");
                                chatInfo.setSns_id(dbManager.getMaxSnsIdAll(user_id));
                                dbManager.updateChatInfo(chatInfo);
                                mImListAdapetr.notifyDataSetChanged();
                                if (response == null) {
                                    showToast("网络异常");
                                } else if (response.code() == 401) {
                                    JPushInterface.stopPush(IMActivity.this);
                                    showToast("此账号在其他手机上登录过,请重新登录!");
                                    sendBroadcast(new Intent("com.gracepay.action.login"));
                                    IMActivity.this.finish();
                                }
                            }
                        });
            }
        }


    }

    /**
     * 接收接受消息时的广播调用
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the new messages' server ids. Each one found in the database
            // gets isread set to 0 and updated, then is appended; ids with no stored row are
            // skipped.
            if (intent.getAction().equals("com.renvovel.graceconsultant.player.IS_CHAT_REFRESH")) {
                List<String> snsIdList = intent.getStringArrayListExtra("snsIdList");
                for (int i = 0; i < snsIdList.size(); i++) {
                    ChatInfo chatInfo = dbManager.queryChatBySnsId(Long.parseLong(snsIdList.get(i)));
                    if (chatInfo != null) {
                        chatInfo.setIsread(0);
                        dbManager.updateChatInfo(chatInfo);
                        mAllChatInfos.add(chatInfo);
                    }
                }
                // Only a non-empty batch marks the newest id read on the server, refreshes the
                // list and scrolls to the last row.
                if (snsIdList.size() != 0) {
                    markRead(snsIdList.get(snsIdList.size() - 1));
                    mImListAdapetr.notifyDataSetChanged();
                    list.setSelection(mAllChatInfos.size() - 1);
                }
            }
        }
    };

    /**
     * 查看复制黏贴的内容
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Created on the main thread with the activity, so messages sent from background network
     * callbacks refresh the adapter on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mImListAdapetr.notifyDataSetChanged();

        }
    };
}
