/*
 * Android screen that loads a consultant's per-minute price, an add-pay switch state and a list of
 * fund projects from a charges endpoint, lets the user edit them, and posts the result back.
 * getDate fills the shared project list and the baseline fields oldPrice, oldChoose and
 * oldProject. The adapter edits project items in place and records each checkbox that now differs
 * from the baseline in ids. exit compares current state with the baseline to decide whether to
 * warn before leaving, while save validates the price and saveTariff sends price, choose and ids.
 * A clear-setting broadcast closes the screen; its receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.renvovel.graceconsultant.player.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.HttpCommonModule;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.FundProjectInfo;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.AppleSwitch;
import com.renvovel.graceconsultant.player.view.ProblemLevelListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资费设置页
 */
@SuppressWarnings("deprecation")
public class TariffSettingActivity extends BaseActivity implements View.OnClickListener {

    //定义布局文件控件
    private LinearLayout backImage = null;
    private EditText et_tariff = null;
    private TextView tv_save_tariff = null;
    private final String mPageName = "TariffSettingActivity";
    /**
     * Set true only by a failed load, either a nonzero response code or the error callback; once
     * true it stays true, so save refuses every later submit on this screen.
     */
    private boolean isError = false;
    private CustomWaitDialog customWaitDialog = null;
    private ProblemLevelListView lv_fund_project = null;
    /**
     * Live list shown by the adapter; checkbox clicks change each item's is_add directly, while
     * oldProject keeps the loaded values for comparison.
     */
    private List<FundProjectInfo> project = new ArrayList<FundProjectInfo>();

    //定义全局变量
    private List<FundProjectInfo> oldProject = new ArrayList<FundProjectInfo>();
    /**
     * Maps project_id to the new is_add value ("1" or "0"); an entry is removed again when the
     * checkbox returns to its loaded state.
     */
    private Map<String, String> ids = new HashMap<String, String>();
    private ProjectAdapter adapter = null;
    private AppleSwitch sw = null;//自定义Switch按钮
    /**
     * Mirrors the switch: written by the load callback and the toggle listener, and turned into
     * choose "1"/"0" by exit and saveTariff.
     */
    private boolean isAddPay = false;
    private boolean isFirstExamine = false;//判断是否是第一次著填写资料
    /**
     * When true, the stored token is removed on leaving through the back key or the
     * leave-confirmation dialog.
     */
    private boolean isFromLogin = false;
    private IntentFilter intentFilter = null;
    Receive receive = new Receive();
    /**
     * Baseline price from the load; stays 0 when the loaded price string is empty.
     */
    private float oldPrice;
    private String oldChoose;
    /**
     * Built once in initView and shown by exit only when unsaved changes are found.
     */
    private AlertDialog.Builder alertDialog = null;
    /**
     * Recomputed from isAddPay on every exit call so it can be compared with oldChoose.
     */
    String choose;
    /**
     * Set by save from the field text or, if that is empty, from the hint, then read by
     * saveTariff.
     */
    private float price;


    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff_setting);

        customWaitDialog = new CustomWaitDialog(this);
        isFirstExamine = getIntent().getBooleanExtra("isFirstExamine", false);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        initView();
        // The load runs asynchronously and its callback writes to the views found by initView, so
        // initView must run first.
        getDate();
        initEvent();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.gracepay.action.clearSetting");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receive, intentFilter);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        backImage = (LinearLayout) findViewById(R.id.backImage);
        et_tariff = (EditText) findViewById(R.id.et_tariff);
        tv_save_tariff = (TextView) findViewById(R.id.tv_save_tariff);
        lv_fund_project = (ProblemLevelListView) findViewById(R.id.lv_fund_project);
        adapter = new ProjectAdapter();
        lv_fund_project.setAdapter(adapter);
        // In the first-examine flow a successful submit opens GoodTypeActivity instead of
        // finishing, so the button reads as a next-step action.
        if (isFirstExamine) {
            tv_save_tariff.setText("下一步");
        } else {
            tv_save_tariff.setText("提交");
        }
        sw = (AppleSwitch) findViewById(R.id.sw);
        // dispatchTouchEvent later sets this flag on every touch-down, depending on whether the
        // keyboard is being dismissed.
        sw.setIsNeedMove(true);
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("您对资费设置的修改还未提交，是否继续返回？");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming discards unsaved edits; a screen reached from login also drops its
                // token before closing.
                if (isFromLogin) {
                    FileUtils.removeShareString("token");
                }
                finish();
            }
        });
        // Cancel only closes the dialog and keeps the user on this screen.
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * 页面事件
     */
    private void initEvent() {
        backImage.setOnClickListener(this);
        tv_save_tariff.setOnClickListener(this);

        sw.setOnToggleListener(new AppleSwitch.OnToggleListener() {
            @Override
            public void onSwitchChangeListener(boolean switchState) {
                if (switchState) {
                    isAddPay = true;
                } else {
                    isAddPay = false;
                }
            }
        });

        // 限制价格输入：不能以小数点开头，最多两位小数，不超过100
        et_tariff.addTextChangedListener(new TextWatcher() {
            // Remembers that a decimal point has been typed; cleared once the text no longer
            // contains a dot.
            boolean hasPoint = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // A leading dot is removed at once, so typing "." into an empty field leaves it
                // empty.
                if (content.startsWith(".")) {
                    s.delete(s.length() - 1, s.length());
                } else if (content.endsWith(".")) {
                    hasPoint = true;
                } else {
                    if (!content.contains(".")) {
                        hasPoint = false;
                    }
                    if (hasPoint) {
                        if (content.endsWith(".")) {
                            s.delete(s.length() - 1, s.length());
                        } else {
                            // Example: "12.345" gives decimals ".345", length 4 > 3, so the last
                            // digit is deleted to "12.34"; the deletion re-runs this watcher on
                            // the shorter text.
                            String decimals = content.substring(content.indexOf("."));
                            if (decimals.length() > 3) {
                                s.delete(s.length() - 1, s.length());
                            }
                        }
                    }
                    // Example: "150" parses above 100, so a toast is shown and the whole text is
                    // replaced with "100".
                    if (!TextUtils.isEmpty(content.toString()) && Double.parseDouble(content.toString()) > 100) {
                        ViewUtils.showMiddleToast("倾听价格最多不能超过100元/分钟");
                        s.replace(0, s.length(), "100");
                    }
                    if (s.length() > 0) {
                        // The hint mirrors the last non-empty text, so clearing the field still
                        // leaves that value as the hint, which save falls back to.
                        et_tariff.setHint(s.toString());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterReceiver(receive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start here and end in onPause, so the time counted is the time this page
        // is visible.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 从接口获取数据
     */
    private void getDate() {
        // Each of the three callbacks dismisses this wait dialog.
        customWaitDialog.show();
        HttpUtil.httpGet("https://api.example/v2/config/get-charges?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<TariffModule>() {
            @Override
            public void success(TariffModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // Code 0 is success; the price goes into the hint, not the text, so an untouched
                // field stays empty and save and exit fall back to the loaded value.
                if (data.getCode() == 0) {
                    et_tariff.setHint(data.getData().getPrice());
                    // Only "1" turns add-pay on; any other value turns it off.
                    if (data.getData().getChoose().equals("1")) {
                        sw.setToggle(true);
                        isAddPay = true;
                    } else {
                        sw.setToggle(false);
                        isAddPay = false;
                    }
                    // These are the same objects the adapter later changes, which is why a
                    // separate copy is built below for comparison.
                    project.addAll(data.getData().getProject());

                    //深复制,保存一份旧数据方便比较修改
                    for (FundProjectInfo info : data.getData().getProject()) {
                        FundProjectInfo f = new FundProjectInfo();
                        f.setIs_add(info.getIs_add());
                        f.setContent(info.getContent());
                        f.setPrice(info.getPrice());
                        f.setProject_id(info.getProject_id());
                        f.setTitle(info.getTitle());
                        oldProject.add(f);
                    }
                    // An empty loaded price leaves oldPrice at 0.
                    if (!TextUtils.isEmpty(data.getData().getPrice())) {
                        oldPrice = Float.parseFloat(data.getData().getPrice());
                    }
                    oldChoose = data.getData().getChoose();
                    adapter.notifyDataSetChanged();
                } else {
                    // On a nonzero code the hint is cleared and the server message shown; isError
                    // then blocks save.
                    isError = true;
                    et_tariff.setHint("");
                    ViewUtils.showMiddleToast(data.getMsg());
                }
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                // Only the error path sets isError; a network failure just closes the dialog, so
                // save stays allowed.
                isError = true;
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
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                // In the first-examine flow an empty field leaves at once, while typed text needs
                // confirmation; with the isFromInit extra, leaving also goes to LoginActivity and
                // removes the token.
                if (isFirstExamine) {
                    if (TextUtils.isEmpty(et_tariff.getText().toString())) {
                        if (getIntent().getBooleanExtra("isFromInit", false)) {
                            startActivity(new Intent(TariffSettingActivity.this, LoginActivity.class));
                            FileUtils.removeShareString("token");
                        }
                        finish();
                    } else {
                        final CommonDialog commonDialog = new CommonDialog(this);
                        commonDialog.setContent("现在返回，已填写的内容无法保存，\n您是否要继续");
                        commonDialog.setCallBack(new CommonDialog.CallBack() {
                            @Override
                            public void confirm() {
                                if (getIntent().getBooleanExtra("isFromInit", false)) {
                                    startActivity(new Intent(TariffSettingActivity.this, LoginActivity.class));
                                    FileUtils.removeShareString("token");
                                }
                                finish();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        commonDialog.show();
                    }
                } else {
                    // Outside the first-examine flow, exit decides whether unsaved changes need a
                    // warning.
                    exit();
                }
                break;
            case R.id.tv_save_tariff:
                save();
                break;
        }
    }

    private void exit() {
        if (isAddPay) {
            choose = "1";
        } else {
            choose = "0";
        }
        // Defaults to the baseline so an empty field counts as unchanged; example: oldPrice 5.0
        // and text "5" compare equal, while "5.5" shows the dialog.
        float newPrice = oldPrice;    //新的价格
        if (et_tariff.getEditableText() != null && !TextUtils.isEmpty(et_tariff.getEditableText().toString())) {
            newPrice = Float.parseFloat(et_tariff.getEditableText().toString());
        }
        if (oldPrice != newPrice || !(choose.equals(oldChoose))) {
            alertDialog.show();
        } else {
            // Price and switch are unchanged, so each current project is matched to its baseline
            // by project_id, and the first differing is_add shows the dialog and returns.
            if (project.size() != 0) {
                for (int i = 0; i < project.size(); i++) {
                    for (int j = 0; j < oldProject.size(); j++) {
                        if (project.get(i).getProject_id().equals(oldProject.get(j).getProject_id())) {
                            if (!project.get(i).getIs_add().equals(oldProject.get(j).getIs_add())) {
                                alertDialog.show();
                                return;
                            }
                        }
                    }
                }
            }
            // No difference found, so the screen closes without a prompt.
            finish();
        }
    }

    /**
     * 设置价格
     */
    private void save() {
        if (isError) {
            ViewUtils.showMiddleToast("此账号在其他手机登陆过，请重新登陆！");
        } else if (TextUtils.isEmpty(et_tariff.getText().toString()) && TextUtils.isEmpty(et_tariff.getHint().toString())) {
            ViewUtils.showMiddleToast("资费不能为空");
        } else {
            try {
                // Typed text takes precedence; example: empty text with hint "8" gives price 8.0.
                if (!TextUtils.isEmpty(et_tariff.getText().toString())) {
                    price = Float.parseFloat(et_tariff.getText().toString());
                } else {
                    price = Float.parseFloat(et_tariff.getHint().toString());
                }
            } catch (Exception e) {
                // Unparsable text is cleared and the user is asked for a valid price.
                et_tariff.setText(null);
                ViewUtils.showMiddleToast("请输入正确的价格");
            }
            // The minimum is 1, so a price such as 0.5 is rejected before any request.
            if (price < 1) {
                ViewUtils.showMiddleToast("价格不得小于1元");
            } else {
                saveTariff();
            }
        }
    }

    private void saveTariff() {
        customWaitDialog.show();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Sent as the float's string form, so 8 becomes "8.0".
        map.put("price", String.valueOf(price));
        if (isAddPay) {
            map.put("choose", "1");
        } else {
            map.put("choose", "0");
        }
        // Only the changed projects are sent under "project"; an empty map means no checkbox
        // changes.
        map.put("project_type", "0");
        // Holds only projects whose checkbox now differs from the loaded state, keyed by
        // project_id.
        map.put("project", ids);
        HttpUtil.http("https://api.example/v2/config/set-charges?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // Success needs a non-null data payload; otherwise the server message is shown and
                // the screen stays open.
                if (data != null && data.getData() != null) {
                    ViewUtils.showMiddleToast("设置成功");
                    // The first-examine flow moves to GoodTypeActivity carrying the flag and does
                    // not finish, so pressing back returns here.
                    if (isFirstExamine) {
                        Intent intent = new Intent(TariffSettingActivity.this, GoodTypeActivity.class);
                        intent.putExtra("isFirstExamine", isFirstExamine);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                } else if (data != null) {
                    ViewUtils.showMiddleToast(data.getMsg());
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From login, the back key drops the token and then falls through to default handling,
        // skipping the change check.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFromLogin) {
            FileUtils.removeShareString("token");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Otherwise the back key is routed through the on-screen back button so both run the
            // same checks, and it is consumed by returning true.
            findViewById(R.id.backImage).performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, a tap outside the focused EditText hides the keyboard and enables
        // the switch flag; any other tap disables it. The event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                sw.setIsNeedMove(true);
                HideSoftInput(view.getWindowToken());
            } else {
                sw.setIsNeedMove(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * widened 100dp to the right; example: left 40 and width 200 give right = 240 plus 100dp in
     * pixels.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth() + ViewUtils.Dp2Px(100.0F);
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // With no window token there is nothing to hide from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Lists the shared project list; row state comes straight from each FundProjectInfo, so a
     * notifyDataSetChanged after the load is enough to show it.
     */
    private class ProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return project.size();
        }

        @Override
        public FundProjectInfo getItem(int position) {
            return project.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProjectItem item;
            final FundProjectInfo info = project.get(position);
            // Recycled rows reuse the holder stored in their tag, but the child views are still
            // looked up again on every bind.
            if (convertView == null) {
                item = new ProjectItem();
                convertView = getLayoutInflater().inflate(R.layout.list_fund_project, null);
                convertView.setTag(item);
            } else {
                item = (ProjectItem) convertView.getTag();
            }
            item.tv_fund_project_name = (TextView) convertView.findViewById(R.id.tv_fund_project_name);
            item.tv_project_more = (TextView) convertView.findViewById(R.id.tv_project_more);
            item.tv_fund_project_intro = (TextView) convertView.findViewById(R.id.tv_fund_project_intro);
            item.tv_fund_project_money = (TextView) convertView.findViewById(R.id.tv_fund_project_money);
            item.fund_project_join = (CheckBox) convertView.findViewById(R.id.fund_project_join);
            item.tv_fund_project_name.setText(info.getTitle());
            item.tv_fund_project_intro.setText(info.getContent());
            item.tv_fund_project_money.setText("￥" + Utils.moneyFormatQuantile(info.getPrice()));
            // is_add "0" leaves the box unchecked and any other value checks it.
            item.fund_project_join.setChecked(info.getIs_add().equals("0") ? false : true);
            // Each bind sets a new listener bound to this row's item; by the time it runs the
            // CheckBox has already toggled, so isChecked is the new state.
            item.fund_project_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.setIs_add(item.fund_project_join.isChecked() ? "1" : "0");
                    // Compares with oldProject at the same position, since both lists were built
                    // from the same response in the same order; example: loaded "0", checked gives
                    // "1" and adds an entry, unchecking again gives "0" and removes it.
                    if (!(info.getIs_add().equals(oldProject.get(position).getIs_add()))) {
                        ids.put(info.getProject_id(), info.getIs_add());
                    } else {
                        ids.remove(info.getProject_id());
                    }
                }
            });
            item.tv_project_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the project detail screen, identified only by project_id.
                    Intent intent = new Intent(TariffSettingActivity.this, FundProjectActivity.class);
                    intent.putExtra("project_id", info.getProject_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views, stored in the row's tag so recycled rows find them again.
         */
        private class ProjectItem {
            private TextView tv_fund_project_name = null;
            private TextView tv_project_more = null;
            private TextView tv_fund_project_intro = null;
            private TextView tv_fund_project_money = null;
            private CheckBox fund_project_join = null;
        }
    }

    /**
     * Response wrapper for the load; the code and message read by getDate come from the inherited
     * HttpCommonModule.
     */
    private class TariffModule extends HttpCommonModule {
        private TariiffInfo data;

        public TariiffInfo getData() {
            return data;
        }

        public void setData(TariiffInfo data) {
            this.data = data;
        }
    }

    /**
     * Loaded payload; price and choose arrive as strings that the activity parses and compares.
     */
    private class TariiffInfo {
        private String choose;
        private String price;
        private String project_type;
        private List<FundProjectInfo> project = new ArrayList<FundProjectInfo>();

        public String getChoose() {
            return choose;
        }

        public void setChoose(String choose) {
            this.choose = choose;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getProject_type() {
            return project_type;
        }

        public void setProject_type(String project_type) {
            this.project_type = project_type;
        }

        public List<FundProjectInfo> getProject() {
            return project;
        }

        public void setProject(List<FundProjectInfo> project) {
            this.project = project;
        }
    }

    /**
     * Closes this screen when the clear-setting broadcast arrives.
     */
    class Receive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gracepay.action.clearSetting")) {
                finish();
            }
        }
    }
}
