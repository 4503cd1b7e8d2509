/*
 * Runs one screen in two modes, chosen from intent extras: a form where a consultant writes a
 * report after a listening session, or a read-only view of a report already submitted. In form
 * mode, onCreate fills the header either from call extras (fromCall) or only from the server
 * (notFromCall), and getData then loads the record by order_sn. The problem tags live in
 * flowLayout, with the add button kept as its last child, and earlyWarningNum counts the fixed
 * warning tags that lock the severity level. viewOrCommit checks the form and then either posts
 * the report or opens a preview whose result closes this screen. A status value is sent to the
 * server when the form is opened and again when the screen is destroyed.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.ReportUserModule;
import com.renvovel.graceconsultant.player.module.usercenter.ViewReportModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenerateReportActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page name passed to the analytics agent's page start and end calls in onResume and onPause,
     * so the two calls always use the same key.
     */
    private final String mPageName = "GenerateReportActivity";

    /**
     * The add-tag button is kept as the last child of flowLayout. addTag takes it out once six
     * tags are counted, and a tag's delete handler puts it back at the end.
     */
    private View btn_add_type;
    private CheckBox is_preview;
    private TextView set_earlying_warining;
    private View earlying_warining_arrow;
    /**
     * Text box for a new problem type, shown inside ll_type_problem. Its focus listener shows or
     * hides that panel, and its text watcher enables send_problem.
     */
    private EditText et;
    private RadioGroup radioLevel;
    private int type;// 0 生成报告 1查看报告
    private ContainsEmojiEditText et_report;
    private ContainsEmojiEditText et_view_describe;//若从设置预警的界面点入，这里是补充说明，若点入“填写报告”，这里是倾听描述
    private TextView tv_view_report_describe;//若从点入“填写报告”，这里是自动填充的预警描述，若从设置预警的界面点入，是补充说明
    private TextView tv_view_report;
    private TextView listening_time;
    private TextView tv_level;

    private TextView tv_generate_type;// 若已付款，显示已付款多少，否则显示未付款
    private TextView tv_report_total;// 累计倾听

    /**
     * 0 生成报告时显示的总共布局
     * 1 查看报告时显示的总局布局
     */
    private View ll_generate, ll_view;
    private ImageView iv_generate_sex;// 生成报告时显示性别图片
    private TextView tv_generate_name, tv_generate_age;
    private TextView tv_generate_time;

    private XCFlowLayout flowLayout;
    private XCFlowLayout lv_view;// 查看报告时显示问题列表
    /**
     * Panel holding et and send_problem. It is visible only while et has focus and the keyboard is
     * taller than 100 px.
     */
    private View ll_type_problem;
    private View ll_record_site;
    /**
     * Visible in both form modes and gone in view mode. The back button and back key check it to
     * decide whether to ask before closing.
     */
    private View ll_report;

    /**
     * Reused only to launch the preview activity in viewOrCommit.
     */
    private Intent intent = null;
    private TextView send_problem;
    /**
     * Discard-confirmation dialog. Its confirm callback finishes the activity and its cancel
     * callback does nothing, so the form stays as it is.
     */
    private CommonDialog commonDialog;
    private CustomWaitDialog customWaitDialog;
    /**
     * types and level are parallel lists that viewOrCommit rebuilds from the tags on each call,
     * with one level entry per distinct type. They are declared as ArrayList, which allows the
     * casts used when they are put into the preview intent.
     */
    private List<String> types = new ArrayList<>();
    private List<Integer> level = new ArrayList<>();
    /**
     * Order number read from the intent; getData uses it to fetch the session record.
     */
    private String order_sn;
    /**
     * Besides view mode, this id is also sent with a submitted report and passed to the
     * early-warning screen.
     */
    private String record_id;// 查看报告使用
    /**
     * Number of non-deletable warning tags added so far. The first one forces the level to radio4
     * and disables the level choices. The count is also subtracted in the six-tag limit and stops
     * getData from adding the server's warning tags again.
     */
    private int earlyWarningNum;
    private ImageView head_image;
    /**
     * Avatar options: the default avatar is shown while loading and for an empty URI, images are
     * cached in memory and on disk, and a rounding radius of 360 draws the image round.
     */
    private DisplayImageOptions options;
    /**
     * Layout params shared by every tag view, giving 8dp of right margin and 10dp of bottom
     * margin.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Returns true to the base activity's status-bar hook.
     */
    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_report);
        // The status bar tint is only applied on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);// 激活状态栏设置
            tintManager.setStatusBarTintResource(R.color.status_bar_bg);
        }
        // 0 means the report form and 1 means view mode. This value only matters when the screen
        // is not opened from a call, and onDestroy also reads it.
        type = getIntent().getIntExtra("type", 0);
        customWaitDialog = new CustomWaitDialog(this);
        commonDialog = new CommonDialog(this);
        // The dialog is built once here and shown each time the user tries to leave a form that
        // holds input.
        commonDialog.setContent("现在返回，已填写的内容无法保存，\n您是否要继续");
        commonDialog.setCallBack(new CommonDialog.CallBack() {
            @Override
            public void confirm() {
                finish();
            }

            @Override
            public void cancel() {

            }
        });
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = ViewUtils.Dp2Px(8);
        params.bottomMargin=ViewUtils.Dp2Px(10);
        // initView must run before initEvent, because the listeners are attached to the views it
        // looks up.
        initView();
        initEvent();

        // These are read before fromCall or notFromCall, because getData builds its request from
        // order_sn and the warning screen and report submission use record_id.
        order_sn = getIntent().getStringExtra("order_sn");
        record_id = getIntent().getStringExtra("record_id");
        if (getIntent().getBooleanExtra("isFromCalling", false)) {
            fromCall();
        } else {
            notFromCall();
        }
        // Used by et's focus listener, onPause and the send_problem click to show and hide the
        // soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private InputMethodManager inputMethodManager;

    private void initView() {
        ll_generate = findViewById(R.id.ll_generate);
        ll_view = findViewById(R.id.ll_view);
        earlying_warining_arrow = findViewById(R.id.earlying_warining_arrow);
        tv_view_report = (TextView) findViewById(R.id.tv_view_report);
        tv_view_report_describe = (TextView) findViewById(R.id.tv_view_report_describe);
        lv_view = (XCFlowLayout) findViewById(R.id.lv_view);
        tv_level = (TextView) findViewById(R.id.tv_level);
        listening_time = (TextView) findViewById(R.id.listening_time);

        tv_generate_name = (TextView) findViewById(R.id.tv_generate_name);
        iv_generate_sex = (ImageView) findViewById(R.id.iv_generate_sex);
        tv_generate_time = (TextView) findViewById(R.id.tv_generate_time);
        tv_generate_age = (TextView) findViewById(R.id.tv_generate_age);
        tv_generate_type = (TextView) findViewById(R.id.tv_generate_type);
        tv_report_total = (TextView) findViewById(R.id.tv_report_total);
        set_earlying_warining = (TextView) findViewById(R.id.set_earlying_warining);

        radioLevel = (RadioGroup) findViewById(R.id.radioLevel);
        flowLayout = (XCFlowLayout) findViewById(R.id.flowLayout);
        btn_add_type = findViewById(R.id.btn_add_type);
        ll_record_site = findViewById(R.id.ll_record_site);
        ll_report = findViewById(R.id.ll_report);
        ll_type_problem = findViewById(R.id.ll_type_problem);
        et = (EditText) findViewById(R.id.et);
        send_problem = (TextView) findViewById(R.id.send_problem);
        is_preview = (CheckBox) findViewById(R.id.is_preview);
        et_report = (ContainsEmojiEditText) findViewById(R.id.et_report);
        et_view_describe = (ContainsEmojiEditText) findViewById(R.id.et_view_describe);
        head_image = (ImageView) findViewById(R.id.head_image);
    }

    /**
     * Sets up the tag input panel: it appears when et gains focus and disappears when et loses
     * focus or when the keyboard closes, and the send button follows whether et holds any
     * non-blank text.
     */
    private void initEvent() {
        ll_type_problem.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The panel is hidden once the gap between the root view height and the
                        // visible frame bottom is 100 px or less. For example, with a root height
                        // of 1920 and r.bottom at 1920 the gap is 0 and the panel is hidden. With
                        // the keyboard open and r.bottom at 1100, the gap is 820 and the panel
                        // stays.
                        Rect r = new Rect();
                        // 获取当前界面可视部分
                        ll_type_problem.getWindowVisibleDisplayFrame(r);
                        // 获取屏幕的高度
                        int screenHeight = ll_type_problem.getRootView().getHeight();
                        // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference <= 100) {
                            ll_type_problem.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the panel and forces the keyboard open, so tapping
                // btn_add_type, which only requests focus, is enough to start typing a tag.
                if (hasFocus) {
                    ll_type_problem.setVisibility(View.VISIBLE);
                    inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                } else {
                    ll_type_problem.setVisibility(View.INVISIBLE);

                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input made only of spaces keeps the send button
                // disabled.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    send_problem.setEnabled(false);
                }
                else {
                    send_problem.setEnabled(true);
                }
            }
        });
    }

    /**
     * 从通话界面点击生成报告进来的界面
     */
    private void fromCall() {
        // Uses the same layout as form mode: the editable report fields are shown and the
        // read-only report views are hidden.
        ll_report.setVisibility(View.VISIBLE);
        et_report.setVisibility(View.VISIBLE);
        et_view_describe.setVisibility(View.VISIBLE);
        tv_view_report.setVisibility(View.GONE);
        tv_view_report_describe.setVisibility(View.GONE);
        ll_view.setVisibility(View.GONE);
        ll_generate.setVisibility(View.VISIBLE);
        // The header is filled right away from the call's extras so it shows before the network
        // reply arrives. getData later overwrites these fields with server values.
        String nickname = getIntent().getStringExtra("nickname");
        int duration = getIntent().getIntExtra("duration", 0);
        String total = getIntent().getStringExtra("total");
        String sex = getIntent().getStringExtra("sex");
        String age = getIntent().getStringExtra("age");
        listening_time.setText("接听时间："+getIntent().getStringExtra("accesstime"));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("avatar"), head_image, options);
        tv_generate_name.setText(nickname);
        // duration is in seconds and defaults to 0, which calculatTime turns into "0 秒".
        tv_generate_time.setText(calculatTime(duration));
        tv_generate_age.setText(age + "岁");
        tv_report_total.setText(total);
        // Sex code "2" shows the woman icon and "1" the man icon. Any other value, including a
        // missing extra, hides the icon.
        if ("2".equals(sex)) {
            iv_generate_sex.setImageResource(R.mipmap.icon_woman);
        } else if ("1".equals(sex)) {
            iv_generate_sex.setImageResource(R.mipmap.icon_man);
        }
        else {
            iv_generate_sex.setVisibility(View.GONE);
        }
        // The early-warning row is shown only when the caller asks for it. getData may still
        // change its visibility from the server's warning status.
        if(getIntent().getBooleanExtra("show_warning", false)){
            ll_record_site.setVisibility(View.VISIBLE);
            // An existing warning description moves into the read-only text above the input, and
            // the input becomes an optional supplement. viewOrCommit then skips the description
            // length checks.
            if(!TextUtils.isEmpty(getIntent().getStringExtra("description"))){
                tv_view_report_describe.setVisibility(View.VISIBLE);
                tv_view_report_describe.setText(getIntent().getStringExtra("description"));
                set_earlying_warining.setText("已设置");
                earlying_warining_arrow.setVisibility(View.GONE);
                et_view_describe.setHint("补充说明（非必填项）");
            }
            // Warning tags come joined by ';'. Each is added as a non-deletable tag, which raises
            // earlyWarningNum, so getData will not add the server's tags again.
            String tag = getIntent().getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                set_earlying_warining.setText("已设置");
                earlying_warining_arrow.setVisibility(View.GONE);
                String[] problems = tag.split(";");
                for(String str: problems){
                    addTag(str, false);
                }
            }
        }
        else{
            ll_record_site.setVisibility(View.GONE);
        }
        getData();

    }

    /**
     * Chooses between view mode (type 1), which loads the saved report through getViewData, and
     * form mode, which reports a status and then loads the session record.
     */
    private void notFromCall() {
        if (type == 1) {// 查看报告
            ll_generate.setVisibility(View.GONE);
            ll_view.setVisibility(View.VISIBLE);
            ll_report.setVisibility(View.GONE);
            et_report.setVisibility(View.GONE);
            et_view_describe.setVisibility(View.GONE);
            tv_view_report.setVisibility(View.VISIBLE);
            tv_view_report_describe.setVisibility(View.VISIBLE);
            // The listener_view block exists only in the layout and is hidden for view mode.
            findViewById(R.id.listener_view).setVisibility(View.GONE);
            record_id = getIntent().getStringExtra("record_id");
            // paid_status is shown as is when it equals "未付款"; any other value gets the "已付"
            // prefix.
            String status = getIntent().getStringExtra("paid_status");
            if (status.equals("未付款")) {
                tv_generate_type.setText("未付款");
            } else {
                tv_generate_type.setText("已付" + status);
            }
            getViewData();
        }
        else {// 生成报告

            // Status 2 is sent only when the stored status is not 0, and the empty handler ignores
            // the reply. onDestroy sends 0 or 1 based on the same stored value.
            if(FileUtils.getShareInt("status") != 0){
                HttpUtil.http("https://api.consultant.example/v1/usercenter/status?status=2&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {

                });
            }

            ll_report.setVisibility(View.VISIBLE);
            et_report.setVisibility(View.VISIBLE);
            et_view_describe.setVisibility(View.VISIBLE);
            tv_view_report.setVisibility(View.GONE);
            tv_view_report_describe.setVisibility(View.GONE);
            ll_view.setVisibility(View.GONE);
            ll_generate.setVisibility(View.VISIBLE);
            // Form mode without call extras relies on getData alone to fill the header.
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is only hidden when the tag panel is open, using the focused view's window
        // token, or the decor view's token when nothing has focus.
        if (ll_type_problem.getVisibility() == View.VISIBLE) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(
                        getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is sent when the screen came from a call in view mode. In every other case the
        // server gets status 0 when the stored status is 0 and status 1 otherwise.
        if(getIntent().getBooleanExtra("isFromCalling", false) && type == 1){

        }
        else{
            if( FileUtils.getShareInt("status") == 0 ){
                HttpUtil.http("https://api.consultant.example/v1/usercenter/status?status=0&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {

                });
            }else{
                HttpUtil.http("https://api.consultant.example/v1/usercenter/status?status=1&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {

                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back arrow asks for confirmation only in form mode when hasFillData finds input;
            // otherwise it closes at once.
            case R.id.backImage:
                if(ll_report.getVisibility() == View.VISIBLE && hasFillData()){
                    commonDialog.show();
                }
                else{
                    finish();
                }
                break;
            case R.id.ll_record_site:
                // The arrow is hidden once a warning is set or has expired, so the row only opens
                // the early-warning screen while a warning can still be set. Its result comes back
                // to onActivityResult with request code 2.
                if(earlying_warining_arrow.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(this, EarlyWarningActivity.class);
                    intent.putExtra("requestCode", 2);
                    intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
                    intent.putExtra("record_id", record_id);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.btn_add_type:
                et.requestFocus();
                break;
            // A checked preview box passes 0 (open the preview) and an unchecked one passes 1
            // (submit directly).
            case R.id.btn_show_report:
                viewOrCommit(is_preview.isChecked() ? 0 : 1);
                break;
            case R.id.send_problem:// 添加问题类型
                // A repeated tag is rejected by comparing the trimmed input with each child's tv
                // text. The loop stops before the last child of flowLayout.
                String inputStr = et.getText().toString().trim();
                for (int i = 0; i < flowLayout.getChildCount() - 1; i++) {
                    TextView tv = (TextView) flowLayout.getChildAt(i)
                            .findViewById(R.id.tv);
                    if (TextUtils.equals(tv.getText(), inputStr)) {
                        showToast("问题类型不能重复,请修改");
                        return;
                    }
                }
                // addTag ignores an empty string, although the text watcher already keeps the
                // button disabled for blank input.
                addTag(inputStr, true);
                // After adding, the keyboard is hidden and focus is cleared, so the focus listener
                // hides the panel. Clearing the text lets the watcher disable the send button
                // again.
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(
                            getWindow().getDecorView().getWindowToken(), 0);
                }
                et.clearFocus();
                et.setText(null);
                break;
        }
    }

    /**
     * 动态添加标签
     * @param str
     * @param deleteEnabled true，可删除，false,不可删除，一般用做预警标签添加
     */
    private void addTag(String str, boolean deleteEnabled){
        // Each tag is an item_problems layout: child 0 is the label and child 1 is the delete
        // control. The view's tag stores deleteEnabled so hasFillData can tell user tags from
        // warning tags.
        if (!TextUtils.isEmpty(str)) {
            final LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.item_problems, null);
            ((TextView) ll.getChildAt(0)).setText(str);
            if(deleteEnabled){
                // Deleting a user tag removes its view and puts the add button back as the last
                // child if the limit had removed it.
                ll.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flowLayout.removeView(ll);
                        if (flowLayout.findViewById(R.id.btn_add_type) == null) {
                            flowLayout.addView(btn_add_type, flowLayout
                                    .getChildCount());
                        }
                    }
                });
            }
            else{
                // The first warning tag checks radio4 and disables all level choices, and later
                // warning tags only raise the count. The level stays locked, since nothing in this
                // activity enables the radios again.
                if(earlyWarningNum == 0){
                    ((RadioButton)findViewById(R.id.radio4)).setChecked(true);
                    prohibitLevelSelect();
                }
                earlyWarningNum++;
                ll.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            ll.setTag(deleteEnabled);

            // The tag is inserted just before the last child, where the add button sits, so the
            // button stays at the end.
            flowLayout.addView(ll, flowLayout
                    .getChildCount() - 1,params);
            // Warning tags are left out of the count, so the add button goes away once five user
            // tags sit next to it. For example, with 2 warning tags, the button and 5 user tags
            // there are 8 children, and 8 - 2 = 6 removes the button.
            if (flowLayout.getChildCount() - earlyWarningNum >= 6) {
                flowLayout.removeView(btn_add_type);
            }
        }
    }

    /**
     * 是否填写过数据
     *
     * @return true，填写过数据，反之亦然
     */
    private boolean hasFillData() {
        // The form counts as filled when either text box has non-blank text or any level is
        // checked, including radio4 when a warning tag checked it. Otherwise only a deletable user
        // tag makes it count as filled. Warning tags carry false and the add button has no tag.
        if (TextUtils.isEmpty(et_report.getText().toString().trim())
                && TextUtils.isEmpty(et_view_describe.getText().toString().trim())
                && radioLevel.getCheckedRadioButtonId() == -1) {

            for (int i = 0; i < flowLayout.getChildCount() - 1; i++) {
                Object object = flowLayout.getChildAt(i).getTag();
                if(object!=null && (Boolean) object){
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键按下的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key gets the same confirmation as the back arrow. Returning true consumes
            // the event so the activity stays open while the dialog is shown.
            if(ll_report.getVisibility() == View.VISIBLE && hasFillData()){
                commonDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 生成报告功能，主要提交报告到服务器和保存报告在历史记录中
     * @param type 1,为生成报告，0为预览
     */
    private void viewOrCommit(int type) {
        // The advice text is trimmed and must be 10 to 500 characters long. For example, 9
        // characters shows the "不能少于10个字" toast and stops.
        if (TextUtils.isEmpty(et_report.getText().toString().trim())) {
            showToast("请填写倾听建议");
            return;
        } else if(et_report.getText().toString().trim().length() < 10){
            showToast("倾听建议不能少于10个字");
            return;
        } else if(et_report.getText().toString().trim().length() > 500){
            showToast("倾听建议不能大于500个字");
            return;
        }
        // Maps the checked radio to levels 1 to 4. No selection leaves 0, which is rejected after
        // the tag check.
        int levelId = 0;
        switch (radioLevel.getCheckedRadioButtonId()) {
            case R.id.radio1:
                levelId = 1;
                break;
            case R.id.radio2:
                levelId = 2;
                break;
            case R.id.radio3:
                levelId = 3;
                break;
            case R.id.radio4:
                levelId = 4;
                break;
        }
        // Fewer than two children means flowLayout holds only the add button, so no problem type
        // was entered.
        if (flowLayout.getChildCount() < 2) {
            showToast("请填写问题类型");
            return;
        } else if (levelId == 0) {
            showToast("请选择问题程度");
            return;
        }

        // Rebuilds the lists from every child that has a tv view. Repeated labels are dropped and
        // every kept type gets the same levelId. For example, tags A, B, A with radio3 give types
        // [A, B] and level [3, 3].
        types.clear();
        level.clear();
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            TextView tv = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv);
            if (tv != null) {
                int index = types.indexOf(tv.getText().toString().trim());
                if ( index == -1) {
                    types.add(tv.getText().toString().trim());
                    level.add(levelId);
                }
            }
        }
        // The description starts with the read-only warning text. If there is none, the user's
        // description is required and must be 10 to 500 characters. Otherwise a newline is added
        // and the supplement is optional; for a warning "X" with no supplement the result is
        // "X\n".
        StringBuffer description = new StringBuffer();// 报告描述
        description.append(tv_view_report_describe.getText().toString());
        if (TextUtils.isEmpty(description)) {
            if (TextUtils.isEmpty(et_view_describe.getText().toString().trim())) {
                showToast("请填写倾听描述");
                return;
            } else if(et_view_describe.getText().toString().trim().length() < 10){
                showToast("倾听描述不能少于10个字");
                return;
            } else if(et_view_describe.getText().toString().trim().length() > 500){
                showToast("倾听描述不能大于500个字");
                return;
            }
        } else {
            description.append("\n");
        }
        description.append(et_view_describe.getText().toString().trim());
        // The parameter type (1 submit, 0 preview) shadows the field of the same name.
        if (type == 1) {
            customWaitDialog.show();
            // The report is posted as lists of types and levels together with the record id, the
            // trimmed advice text and the combined description.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("type", types);
            param.put("level", level);
            param.put("record_id", record_id);
            param.put("content", et_report.getText().toString().trim());
            param.put("description", description.toString());
            HttpUtil.http("https://api.consultant.example/v1/usercenter/report?access-token="
                            + FileUtils.getShareString("token"), param,
                    new ResHandler<PostModule>() {
                        @Override
                        public void success(PostModule data) {
                            super.success(data);
                            customWaitDialog.dismiss();
                            // Only code 0 sets RESULT_OK and closes the screen. With any other
                            // code the wait dialog is just dismissed and the form stays as it was.
                            if(data != null && data.getCode() == 0){
                                setResult(RESULT_OK);
                                finish();
                                showToast("报告提交成功");
                            }
                        }

                        @Override
                        public void error(String message, HttpResponse data) {
                            super.error(message, data);
                            customWaitDialog.dismiss();
                        }

                        @Override
                        public void failure(NetworkError error) {
                            super.failure(error);
                            customWaitDialog.dismiss();
                        }

                    });

        } else {
            // The preview gets the same data the submit request would send. onActivityResult
            // closes this screen when the preview returns result code 1 for request 0.
            intent = new Intent(this, CommitViewReportActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("record_id", record_id);
            intent.putStringArrayListExtra("problems", (ArrayList<String>) types);
            intent.putExtra("content", et_report.getText().toString().trim());
            intent.putExtra("describe", description.toString());
            intent.putIntegerArrayListExtra("level", (ArrayList<Integer>) level);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Loads the session record by order_sn and refreshes the header, the warning description, the
     * warning tags, the warning row and the paid amount. The wait dialog is dismissed on success,
     * on an error reply and on a network failure.
     */
    private void getData() {
        customWaitDialog.show();
        HttpUtil.httpGet("https://api.consultant.example/v1/usercenter/record?order_sn="
                + order_sn + "&access-token=" + FileUtils.getShareString("token"), null,
                new ResHandler<ReportUserModule>() {
                    @Override
                    public void success(ReportUserModule data) {
                        super.success(data);
                        customWaitDialog.dismiss();
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                // A missing nickname falls back to showing the user id.
                                if (data.getData().getNickname() != null)
                                    tv_generate_name.setText(data.getData().getNickname());
                                else {
                                    tv_generate_name.setText(data.getData().getUser_id());
                                }
                                if(!TextUtils.isEmpty(data.getData().getAge())){
                                    tv_generate_age.setText(data.getData().getAge() + "岁");
                                }
                                else{
                                    tv_generate_age.setVisibility(View.GONE);
                                }
                                if ("2".equals(data.getData().getSex())) {
                                    iv_generate_sex.setVisibility(View.VISIBLE);
                                    iv_generate_sex
                                            .setImageResource(R.mipmap.icon_woman);
                                } else if ("1".equals(data.getData().getSex())) {
                                    iv_generate_sex.setVisibility(View.VISIBLE);
                                    iv_generate_sex.setImageResource(R.mipmap.icon_man);
                                }
                                else {
                                    iv_generate_sex.setVisibility(View.GONE);
                                }
                                // Duration arrives as a string of seconds and is parsed to int
                                // before calculatTime formats it.
                                tv_generate_time.setText(calculatTime(Integer.parseInt(data
                                        .getData().getDuration())));
                                tv_report_total.setText(data.getData().getTotal());
                                listening_time.setText("接听时间："+data.getData().getAccesstime());
                                ImageLoader.getInstance().displayImage(data.getData().getAvatar(), head_image, options);
                                // A server warning description takes the read-only slot and turns
                                // the input into an optional supplement, the same as in fromCall.
                                if(!TextUtils.isEmpty(data.getData().getWarning_description())){
                                    tv_view_report_describe.setVisibility(View.VISIBLE);
                                    tv_view_report_describe.setText(data.getData().getWarning_description());
                                    //这里是补充说明
                                    et_view_describe.setHint("补充说明（非必填项）");
                                }
                                else {
                                    tv_view_report_describe.setVisibility(View.GONE);
                                }
                                String tag = data.getData().getWarning_tag();
                                // Tags the intent already showed (fromCall) are not added twice.
                                if (!TextUtils.isEmpty(tag) && earlyWarningNum == 0) {
                                    String[] problems = tag.split(";");
                                    for(String str: problems){
                                        addTag(str, false);
                                    }
                                }
                                // Warning status "0" shows the row as "设置" with the arrow still
                                // there, so it can be tapped. "2" shows "已设置" and "3" shows
                                // "已超过预警时效", both with the arrow hidden. "4" and any other value
                                // hide the row.
                                switch (data.getData().getWarning()) {
                                    case "0":
                                        ll_record_site.setVisibility(View.VISIBLE);
                                        set_earlying_warining.setText("设置");
                                        break;
                                    case "2":
                                        ll_record_site.setVisibility(View.VISIBLE);
                                        set_earlying_warining.setText("已设置");
                                        earlying_warining_arrow.setVisibility(View.GONE);
                                        break;
                                    case "3":
                                        ll_record_site.setVisibility(View.VISIBLE);
                                        set_earlying_warining.setText("已超过预警时效");
                                        earlying_warining_arrow.setVisibility(View.GONE);
                                        break;
                                    case "4":
                                    default:
                                        ll_record_site.setVisibility(View.GONE);
                                        break;
                                }
                                tv_generate_type.setText("已付" + data.getData().getAmount_paid() + "元");
                                tv_report_total.setText(data.getData().getTotal());
                            }
                        } else if (data != null) {
                            // A non-zero code shows the server's message. A null body shows
                            // nothing.
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void error(String message, HttpResponse data) {
                        super.error(message, data);
                        customWaitDialog.dismiss();
                        // 服务器连接失败
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        customWaitDialog.dismiss();
                        // 网络出现问题
                    }
                });
    }

    /**
     * Loads the submitted report by record_id and fills the read-only view: header, advice text,
     * merged problem tags, level, description, time, avatar and warning label.
     */
    private void getViewData() {
        customWaitDialog.show();
        HttpUtil.httpGet("https://api.consultant.example/v1/usercenter/get-suggest?record_id="
                + record_id + "&access-token=" + FileUtils.getShareString("token"), null,
                new ResHandler<ViewReportModule>() {
                    @Override
                    public void success(ViewReportModule data) {
                        super.success(data);
                        customWaitDialog.dismiss();
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                if (data.getData().getNickname() != null)
                                    tv_generate_name.setText(data.getData().getNickname());
                                else {
                                    tv_generate_name.setText(data.getData().getUser_id());
                                }
                                if(!TextUtils.isEmpty(data.getData().getAge())){
                                    tv_generate_age.setText(data.getData().getAge() + "岁");
                                }
                                else{
                                    tv_generate_age.setVisibility(View.GONE);
                                }
                                if ("2".equals(data.getData().getSex())) {
                                    iv_generate_sex.setVisibility(View.VISIBLE);
                                    iv_generate_sex
                                            .setImageResource(R.mipmap.icon_woman);
                                } else if ("1".equals(data.getData().getSex())) {
                                    iv_generate_sex.setVisibility(View.VISIBLE);
                                    iv_generate_sex.setImageResource(R.mipmap.icon_man);
                                }
                                else {
                                    iv_generate_sex.setVisibility(View.GONE);
                                }
                                tv_generate_time.setText(calculatTime(Integer.parseInt(data
                                        .getData().getDuration())));
                                tv_generate_type.setText("已付" + data.getData().getAmount_paid() + "元");
                                tv_report_total.setText(data.getData().getTotal());
                                tv_view_report.setText(data.getData().getContent());

                                //此处添加查看报告问题类型（预警标签与问题类型去重合并）
                                String warning_tag=data.getData().getWarning_tag();
                                // This local set shadows the types field. It merges the warning
                                // tags and the report's types without repeats, so the display
                                // order follows the set's iteration and not the server's order.
                                HashSet<String> types=new HashSet<String>();
                                if(!TextUtils.isEmpty(warning_tag)){
                                    types.addAll(Arrays.asList(warning_tag.split(";")));
                                }
                                types.addAll(data.getData().getType());
                                Iterator iterator=types.iterator();
                                while(iterator.hasNext()){
                                    LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
                                            R.layout.item_problems, null);
                                    ((TextView) l.getChildAt(0)).setText(iterator.next().toString());
                                    // View-mode tags hide the delete control, since the report
                                    // cannot be edited here.
                                    l.getChildAt(1).setVisibility(View.INVISIBLE);
                                    lv_view.addView(l);}

                                // Only the first level entry is shown, because a submitted report
                                // gives every type the same level. 1 is 正常, 2 轻度, 3 中度 and any
                                // other value 重度. An empty list leaves tv_level as it was.
                                if(data.getData().getLevel().size()>0){
                                    switch (data.getData().getLevel().get(0)){
                                    case 1:
                                        tv_level.setText("正常");
                                        break;
                                    case 2:
                                        tv_level.setText("轻度");
                                        break;
                                    case 3:
                                        tv_level.setText("中度");
                                        break;
                                    default:
                                        tv_level.setText("重度");
                                        break;
                                    }
                                }
                                tv_view_report_describe.setText(data.getData().getDescription());
                                tv_view_report_describe.setVisibility(View.VISIBLE);
                                listening_time.setText("接听时间："+data.getData().getAccesstime());

                                ImageLoader.getInstance().displayImage(data.getData().getAvatar(), head_image, options);
                                // This switch has no default, so unknown statuses keep the row and
                                // label as the layout defines them. Only "4" hides the row.
                                switch (data.getData().getWarning()) {
                                    case "0":
                                        set_earlying_warining.setText("设置");
                                        break;
                                    case "2":
                                        set_earlying_warining.setText("已设置");
                                        earlying_warining_arrow.setVisibility(View.GONE);
                                        break;
                                    case "4":
                                        ll_record_site.setVisibility(View.GONE);
                                        break;
                                    case "3":
                                        set_earlying_warining.setText("已超过预警时效");
                                        earlying_warining_arrow.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void error(String message, HttpResponse data) {
                        super.error(message, data);
                        customWaitDialog.dismiss();
                        // 服务器连接失败
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        customWaitDialog.dismiss();
                        // 网络出现问题
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the preview, which signals a successful submit with result code 1. This
        // screen then passes RESULT_OK on to its caller and closes.
        if (requestCode == 0 && resultCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        else if(requestCode == 2 && resultCode == RESULT_OK){
            // A warning set on the early-warning screen marks the row as set and hides the arrow,
            // so the row can no longer be tapped. It also fills the read-only description and adds
            // the returned ';'-separated tags as non-deletable. RESULT_OK is set at once, so the
            // caller learns of the warning even if the report is never submitted.
            if(data != null){
                setResult(RESULT_OK);
                set_earlying_warining.setText("已设置");
                earlying_warining_arrow.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(data.getStringExtra("description"))){
                    tv_view_report_describe.setVisibility(View.VISIBLE);
                    tv_view_report_describe.setText(data.getStringExtra("description"));
                }
                et_view_describe.setHint("补充说明（非必填项）");
                String tag = data.getStringExtra("tag");
                if(!TextUtils.isEmpty(tag)){
                    String[] problems = tag.split(";");
                    for(String str: problems){
                        addTag(str, false);
                    }
                }
            }
        }
    }

    /**
     * 将倾听时长（秒）转换为显示文本，不足一分钟显示秒数，余数达到16秒时按多一分钟计
     *
     * @param totalSeconds 倾听时长，单位秒
     * @return 显示文本
     */
    private String calculatTime(int totalSeconds) {
        // Seconds left over below 16 are dropped and 16 or more round up by one minute. Traces: 10
        // gives "10 秒", 45 gives "1 分钟" (45 % 60 = 45 ≥ 16, so 0 + 1), 75 gives "1 分钟" (remainder
        // 15), 76 gives "2 分钟" (remainder 16), and 0 gives "0 秒".
        int min  = totalSeconds / 60;
        if (totalSeconds % 60 < 16) {

            if(totalSeconds < 60){
                return "倾听时长 " + totalSeconds + " 秒";
            }
            else{
                return "倾听时长 " + min + " 分钟";
            }
        } else {
            return "倾听时长 " + (min + 1) + " 分钟";
        }
    }

    /**
     * Disables every child of radioLevel. Called when the first warning tag is added, after radio4
     * has been checked, so the level stays at 4.
     */
    private void prohibitLevelSelect(){
        for(int i =0; i < radioLevel.getChildCount(); i++){
            radioLevel.getChildAt(i).setEnabled(false);
        }
    }
}
