/*
 * Lets the user send or clear a warning for a user and record. When the stored "status" is
 * nonzero, onCreate posts status=2 with an empty handler. onDestroy later posts status 0 or 1,
 * unless isSkipReport is set. Sending joins the checked boxes from every XCFlowLayout row into a
 * comma-separated tag and asks for confirmation. It then posts type 1 to the warning endpoint, and
 * clearing posts type 0 there. After a code 0 reply, requestCode 2 returns tag and description as
 * the result. Otherwise dealPage forwards to GenerateReportActivity when isSkipReport is set, then
 * finishes.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.module.HttpCommonModule;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;

import java.util.HashMap;

public class EarlyWarningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from Intent extras in initData and sent with both the relieve and send requests.
     */
    private String user_id;
    private String record_id;
    /**
     * Rebuilt on each send click and kept in a field because the confirm callback reads it later.
     */
    private StringBuilder sb;
    private LinearLayout flowLayout;
    private View backImage;
    private TextView text_number;
    private CustomWaitDialog customWaitDialog = null;
    /**
     * The upper limit for the description, enforced by the text watcher and shown in the counter.
     */
    private int maxLen = 300;
    private EditText et_description;


    /**
     * The value 2 marks a page opened for a result; the default is 0. It changes the back key, the
     * back button, the relieve option and the outcome of send.
     */
    private int requestCode;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("requestCode", 0);
        setContentView(R.layout.activity_early_warning);

        // The reply is ignored because the handler overrides nothing.
        if (FileUtils.getShareInt("status") != 0) {
            HttpUtil.http("https://api.consult.example/v1/usercenter/status?status=2&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {
            });
        }

        initView();
        initData();
        // Registered after initView because et_description and text_number must already be bound.
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is updated on every change. For example, 12 characters shows
                // "12/300".
                text_number.setText(s.length() + "/" + maxLen);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 305 characters deletes the characters from index 300 to 305. That
                // deletion fires the watcher again at length 300, so the counter reads 300/300 and
                // the check does not repeat.
                if (s.length() > maxLen) {
                    ViewUtils.showMiddleToast("请不要超过" + maxLen + "个字符");
                    s.delete(maxLen, s.length());
                }
            }
        });


        // Opened from the report page for a result: allow going back, hide the relieve option
        if (requestCode == 2) {
            backImage.setVisibility(View.VISIBLE);
            findViewById(R.id.relieve).setVisibility(View.GONE);
        }
    }

    private void initView() {
        // The send loop casts each child of flowLayout to XCFlowLayout and each grandchild to
        // CheckBox, so any other child type throws ClassCastException.
        flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
        text_number = (TextView) findViewById(R.id.text_number);
        et_description = (EditText) findViewById(R.id.et_description);
        backImage = findViewById(R.id.backImage);
    }

    private void initData() {
        // Created here so it exists before any click can reach relieve or send.
        customWaitDialog = new CustomWaitDialog(this);
        user_id = getIntent().getStringExtra("user_id");
        record_id = getIntent().getStringExtra("record_id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside requestCode 2 the back key is consumed and does nothing. The page then closes
        // only through dealPage after a successful request.
        if (keyCode == KeyEvent.KEYCODE_BACK && requestCode != 2) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.relieve:
                CommonDialog dialog = new CommonDialog(this);
                dialog.setTitleStr("预警解除");
                dialog.setContent("请确认预警是否已解决");
                dialog.setCancelText("否");
                dialog.setConfirmText("是");
                dialog.setCallBack(new CommonDialog.CallBack() {
                    @Override
                    public void confirm() {
                        relieve();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.send:
                sb = new StringBuilder();
                // With boxes A and C checked across any rows, sb becomes "A,C", in row order and
                // then box order.
                for (int i = 0; i < flowLayout.getChildCount(); i++) {
                    for (int j = 0; j < ((XCFlowLayout) flowLayout.getChildAt(i)).getChildCount(); j++) {
                        CheckBox box = (CheckBox) ((XCFlowLayout) flowLayout.getChildAt(i)).getChildAt(j);
                        if (box.isChecked()) {
                            if (sb.length() == 0)
                                sb.append(box.getText());
                            else
                                sb.append("," + box.getText());
                        }
                    }
                }
                // At least one checked tag or a non-blank description is required; if both are
                // empty, no dialog appears.
                if (sb.length() <= 0 && TextUtils.isEmpty(et_description.getEditableText().toString().trim())) {
                    ViewUtils.showMiddleToast("请至少选填一个");
                    return;
                }
                CommonDialog dialogSend = new CommonDialog(this);
                dialogSend.setTitleStr("预警发送");
                dialogSend.setContent("请确认预警是否要发送");
                dialogSend.setCancelText("否");
                dialogSend.setConfirmText("是");
                dialogSend.setCallBack(new CommonDialog.CallBack() {
                    @Override
                    public void confirm() {
                        // Reads sb when the user confirms, which is after it was filled for this
                        // click.
                        send(sb.toString(), et_description.getEditableText().toString().trim());
                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialogSend.show();
                break;
        }
    }

    /**
     * 解除预警
     */
    private void relieve() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Type "0" clears the warning, while send uses "1" on the same endpoint.
        map.put("type", "0");
        map.put("user_id", user_id);
        map.put("record_id", record_id);
        customWaitDialog.show();
        HttpUtil.http("https://api.consult.example/v2/usercenter/warning?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<HttpCommonModule>() {
            @Override
            public void success(HttpCommonModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                if (data != null && data.getCode() == 0) {
                    ViewUtils.showMiddleToast("预警解除成功");

                    // With a null tag no tag extra is added, and the description extra is set to
                    // null.
                    dealPage(null, null);
                } else if (data != null) {
                    ViewUtils.showMiddleToast(data.getMsg());
                } else {
                    ViewUtils.showMiddleToast("预警解除失败");
                }
            }

            @Override
            public void complete() {
                super.complete();
                // complete also dismisses the dialog, so both paths close it whatever the outcome.
                customWaitDialog.dismiss();
            }
        });

    }

    private void send(final String tag, final String description) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("user_id", user_id);
        map.put("tag", tag);
        map.put("description", description);
        map.put("record_id", record_id);
        customWaitDialog.show();
        HttpUtil.http("https://api.consult.example/v2/usercenter/warning?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<HttpCommonModule>() {
            @Override
            public void success(HttpCommonModule data) {
                super.success(data);
                customWaitDialog.dismiss();

                // Only a code-0 reply finishes the page: opened for a result it returns the tags and
                // description, otherwise dealPage moves on. Any other reply keeps what was entered.
                if (requestCode == 2) {
                    if (data != null && data.getCode() == 0) {
                        ViewUtils.showMiddleToast("预警发送成功");

                        Intent intent = new Intent();
                        // Commas become semicolons before returning, so "A,C" is passed back as
                        // "A;C".
                        intent.putExtra("tag", tag.replace(',', ';'));
                        intent.putExtra("description", description);
                        setResult(Activity.RESULT_OK, intent);
                        EarlyWarningActivity.this.finish();
                    } else if (data != null) {
                        ViewUtils.showMiddleToast(data.getMsg());
                    } else {
                        ViewUtils.showMiddleToast("预警解除失败");
                    }
                } else {
                    if (data != null && data.getCode() == 0) {
                        ViewUtils.showMiddleToast("预警发送成功");
                        dealPage(tag, description);
                    } else if (data != null) {
                        ViewUtils.showMiddleToast(data.getMsg());
                    } else {
                        ViewUtils.showMiddleToast("预警解除失败");
                    }
                }
            }

            @Override
            public void complete() {
                super.complete();
                customWaitDialog.dismiss();
            }
        });
    }

    private void dealPage(String tag, String description) {
        // With isSkipReport set, the incoming Intent is reused with a new target class. user_id,
        // record_id and every other original extra therefore carry over to GenerateReportActivity.
        if (getIntent().getBooleanExtra("isSkipReport", false)) {
            Intent intent = getIntent();
            intent.setClass(this, GenerateReportActivity.class);
            // The tag is added only when non-empty. The description is always put, even if it is
            // empty or null.
            if (!TextUtils.isEmpty(tag)) {
                intent.putExtra("tag", tag.replace(',', ';'));
            }
            intent.putExtra("description", description);
            startActivity(intent);
        }
        // Runs whether or not the report page was started.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When isSkipReport is set, no status is posted. Otherwise a stored status of 0 posts
        // status=0 and any other value posts status=1, and both replies are ignored.
        if (!getIntent().getBooleanExtra("isSkipReport", false)) {
            if (FileUtils.getShareInt("status") == 0) {
                HttpUtil.http("https://api.consult.example/v1/usercenter/status?status=0&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {
                });
            } else {
                HttpUtil.http("https://api.consult.example/v1/usercenter/status?status=1&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {
                });
            }
        }
    }

}
