/*
 * Lets the user write or edit a personal introduction and, in some flows, their real name, then
 * uploads both. onCreate fills the intro from the "info" extra and both name views from the stored
 * "realname". The "isFirstExamine" extra switches on a first-review mode: it hides the template
 * entry and, for channel "2", asks the user to type the real name. Saving goes through saveInfo;
 * in first-review mode a successful save opens a name-choice dialog whose answer setCurrentName
 * sends before opening MainActivity, and otherwise the screen returns RESULT_OK. The back key
 * reuses the backImage click handling so that unsaved edits ask for confirmation, unless the
 * screen came from login.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CurrentNameDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.SaveIntroModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 编写个人简介
 */

public class CustomUserInformationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Page name reported to analytics in onResume and onPause, so the start and end of the page
     * visit are paired under the same name.
     */
    private final String mPageName = "CustomUserInformationActivity";

    private TextView user_name;//姓名

    private ContainsEmojiEditText write_user_name;//真实姓名（应聘）

    private ContainsEmojiEditText cet_intro;//简介

    private TextView tv_info_num = null;//输入字数

    private CustomWaitDialog customWaitDialog = null;

    /**
     * Intro text passed in through the "info" extra, or null without it; back and save both
     * compare the current text with it to tell whether anything changed.
     */
    private String info;//传递过来的数据

    /**
     * Single cap for the intro: initView applies it to the edit box and the counter shows it, so
     * both stay in step.
     */
    private int maxLen = 320;//已填写信息字数限制

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_user_information);
        customWaitDialog = new CustomWaitDialog(this);
        initView();
        initEvent();

        info = getIntent().getStringExtra("info");
        cet_intro.setText(info);
        cet_intro.requestFocus();

        // saveInfo reads only write_user_name, so that field is filled here even when it stays
        // hidden.
        user_name.setText(FileUtils.getShareString("realname"));
        write_user_name.setText(FileUtils.getShareString("realname"));

        // First-review mode hides the template link; channel "2" also blanks the shown name and
        // reveals the editable name field with focus on it.
        if (getIntent().getBooleanExtra("isFirstExamine", false)) {
            findViewById(R.id.tv_template).setVisibility(View.GONE);

            if ("2".equals(FileUtils.getShareString("channel"))) {
                user_name.setText("");
                write_user_name.setVisibility(View.VISIBLE);
                write_user_name.requestFocus();
            }
        }

        // Posted so it runs after layout, when the heights are known; the intro box then fills the
        // rest of the scroll view, e.g. a 1200px scroll view with the intro top at 300 gives a
        // minimum height of 900.
        write_user_name.post(new Runnable() {
            @Override
            public void run() {
                cet_intro.setMinHeight(findViewById(R.id.scrollView).getHeight() - cet_intro.getTop());
            }
        });
    }


    /**************************初始化控件*******************************************/
    private void initView() {
        user_name = (TextView) findViewById(R.id.user_name);
        write_user_name = (ContainsEmojiEditText) findViewById(R.id.write_user_name);
        cet_intro = (ContainsEmojiEditText) findViewById(R.id.cet_intro);
        cet_intro.setMaxLen(maxLen);
        // The real name is capped at 10 characters.
        write_user_name.setMaxLen(10);
        tv_info_num = (TextView) findViewById(R.id.tv_info_num);
    }

    /**************************设置简介的输入监听**************************************/
    private void initEvent() {
        cet_intro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter never shows more than the cap: with maxLen 320, 325 characters still
                // show "320/320", while 12 characters show "12/320".
                if (charSequence.length() > maxLen) {
                    tv_info_num.setText(maxLen + "/" + maxLen);
                } else {
                    tv_info_num.setText(charSequence.length() + "/" + maxLen);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backImage://返回

                // Trimmed text is compared with the passed-in intro; if it is empty or identical
                // the screen closes at once, otherwise a dialog warns that the edits will be lost.
                String str = cet_intro.getText().toString().trim();

                if (TextUtils.isEmpty(str) || TextUtils.equals(info, str)) {
                    finish();
                } else {
                    CommonDialog commonDialog = new CommonDialog(this);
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
                    commonDialog.show();
                }
                break;

            case R.id.tv_intro_save://保存

                // This local shadows the field, so the check below uses this.info for the original
                // text.
                String info = cet_intro.getText().toString();

                if (TextUtils.isEmpty(info.trim())){
                    ViewUtils.showMiddleToast("个人简介不能为空");
                    break;
                }

                // No replace prompt in first-review mode or when the text is unchanged; otherwise
                // the user must confirm replacing the earlier intro before saveInfo runs.
                if (getIntent().getBooleanExtra("isFirstExamine", false) || TextUtils.equals(this.info, info)) {
                        saveInfo();
                        break;
                }

                CommonDialog commonDialog = new CommonDialog(this);
                commonDialog.setContent("是否要替换之前的个人简介");
                commonDialog.setCallBack(new CommonDialog.CallBack() {
                    @Override
                    public void confirm() {
                        saveInfo();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                commonDialog.show();

                break;


            // Request code 2 is matched in onActivityResult, which closes this screen with
            // RESULT_OK when the template screen returns OK.
            case R.id.tv_template:
                startActivityForResult(new Intent(CustomUserInformationActivity.this, CompileInformationActivity.class), 2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When opened from login, back deletes the stored token and falls through to the default
        // handling, skipping the unsaved-changes prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("isFromLogin", false)) {
            FileUtils.removeShareString("token");
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.backImage).performClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void saveInfo() {

        // Both checks run here as well because the dialog's confirm path calls saveInfo directly.
        if (TextUtils.isEmpty(write_user_name.getText().toString().trim())) {
            ViewUtils.showMiddleToast("请填写真实姓名");
            return;
        }

        String info = cet_intro.getText().toString();

        if (TextUtils.isEmpty(info.trim())){
            ViewUtils.showMiddleToast("个人简介不能为空");
            return;
        }

        // The name is sent trimmed and the intro untrimmed, exactly as typed.
        Map<String, Object> map = new HashMap<>();
        map.put("realname", write_user_name.getText().toString().trim());
        map.put("intro", info);

        // The failure and error callbacks dismiss the wait dialog, and so does success before it
        // checks the code.
        customWaitDialog.show();

        HttpUtil.http("https://api.service.example/v2/config/save-intros?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<SaveIntroModule>() {
            @Override
            public void success(SaveIntroModule data) {
                super.success(data);

                customWaitDialog.dismiss();

                // Only code 0 counts as saved; any other code just closes the wait dialog and
                // keeps the user on this screen.
                if (data != null && data.getCode() == 0) {

                    ViewUtils.showMiddleToast("简介保存成功");

                    //判断是否是初次审核
                    if (getIntent().getBooleanExtra("isFirstExamine", false)) {

                        // Shows the combination name and real name returned by the server; the
                        // option the user picks is passed as check to setCurrentName.
                        CurrentNameDialog currentNameDialog = new CurrentNameDialog(CustomUserInformationActivity.this);
                        currentNameDialog.setNick_name(data.getData().getCombination_name());
                        currentNameDialog.setReal_name(data.getData().getRealname());
                        currentNameDialog.show();
                        currentNameDialog.setCallBack(new CurrentNameDialog.CallBack() {
                            @Override
                            public void confirm(int check) {
                                setCurrentName(check);
                            }
                        });

                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                customWaitDialog.dismiss();
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                customWaitDialog.dismiss();

            }
        });

    }

    /**
     * 保存当前用户展示时的名字
     *
     * @param check
     */
    private void setCurrentName(int check) {

        // The chosen option is sent as a string under "selected".
        HashMap<String, String> map = new HashMap<>();

        map.put("selected", String.valueOf(check));

        HttpUtil.http("https://api.service.example/v2/config/set-default-name?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                super.success(data);

                if (data.getCode() == 0) {
                    ViewUtils.showMiddleToast("保存成功");
                } else {
                    ViewUtils.showMiddleToast(data.getMsg());
                }

            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                ViewUtils.showMiddleToast("保存失败");
            }

            @Override
            public void complete() {
                super.complete();
                sendBroadcast(new Intent("com.gracepay.action.clearSetting"));
                startActivity(new Intent(CustomUserInformationActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the template request; an OK result from it counts as saved, so this screen
        // passes RESULT_OK on.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
