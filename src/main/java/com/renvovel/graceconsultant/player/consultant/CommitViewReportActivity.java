/*
 * Previews a report and submits it. onCreate reads the int "type" extra. For 0 or 1, initView
 * copies content, description, record id and the problem and level lists from the Intent, then
 * fetches the user's nickname and avatar for the header. The date label always shows today's date.
 * The report button posts those fields with the stored token, and a code 0 reply sets result 1 and
 * finishes. One CustomWaitDialog is shown for each request and dismissed in its success, error and
 * failure callbacks.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.UserModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志报告
 */
public class CommitViewReportActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout backImage = null;
    private final String mPageName = "CommitViewReportActivity";
    private Context mContext = null;
    private TextView tv_report_title = null;
    /**
     * Stays -1 when the caller omits the extra. Any value other than 0 or 1 skips the extras and
     * the user-info request, which leaves the name and avatar unset.
     */
    private int type = -1;
    private String content = null;
    private String describe = null;
    private String record_id = null;
    private TextView tv_suggestion = null;
    /**
     * Used only by getUserInfo's image load. It shows the default avatar while loading or when the
     * URI is empty.
     */
    private DisplayImageOptions options = null;
    private ImageView iv_report_avatar = null;
    private TextView tv_report_time = null;
    private TextView tv_report_name = null;
    /**
     * Filled from the "problems" extra and sent as the "type" list in report; it stays empty when
     * the extra is absent.
     */
    private List<String> types = new ArrayList<>();
    /**
     * Filled from the "level" extra and sent as a list under "level"; it stays empty when the
     * extra is absent.
     */
    private List<Integer> level = new ArrayList<>();
    private Button btn_report = null;
    private CustomWaitDialog customWaitDialog = null;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Created before initView, because initView may call getUserInfo, which shows this dialog.
        customWaitDialog = new CustomWaitDialog(this);

        type = getIntent().getIntExtra("type",-1);

        initView();
        backImage.setOnClickListener(this);
        btn_report.setOnClickListener(this);
        mContext = this;

        // A corner radius of 360 is half the side of a 720×720 bitmap, so an image of that size
        // shows as a circle.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    private void initView() {
        backImage = (LinearLayout) findViewById(R.id.backImage);
        tv_report_title = (TextView) findViewById(R.id.tv_report_title);
        btn_report = (Button) findViewById(R.id.btn_report);
        tv_suggestion = (TextView) findViewById(R.id.tv_suggestion);
        tv_report_name = (TextView) findViewById(R.id.tv_report_name);
        tv_report_time = (TextView) findViewById(R.id.tv_report_time);
        iv_report_avatar = (ImageView) findViewById(R.id.iv_report_avatar);
        btn_report = (Button) findViewById(R.id.btn_report);


        // The title and the visible submit button are set the same way for every type.
        tv_report_title.setText("预览");
        btn_report.setVisibility(View.VISIBLE);

        if (type == 0 || type == 1){
            content = getIntent().getStringExtra("content");
            describe = getIntent().getStringExtra("describe");
            record_id = getIntent().getStringExtra("record_id");
            tv_suggestion.setText(content);
            // Clearing before addAll makes the lists hold exactly the Intent's values, with no
            // leftovers.
            types.clear();
            ArrayList<String> problems = getIntent().getStringArrayListExtra("problems");
            if (problems != null) {
                types.addAll(problems);
            }
            level.clear();
            ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("level");
            if (levels != null) {
                level.addAll(levels);
            }
            getUserInfo();
        }
        // Uses the device's current time and default locale in year-month-day form. It is set for
        // every type, unlike the other header fields.
        tv_report_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.btn_report:
                report();
                break;
        }
    }

    private void report() {
        // The dialog is shown before the request; each of the three callbacks below dismisses it.
        customWaitDialog.show();
        Map<String, Object> map = new HashMap<>();
        // Unlike the other requests, this map is Map<String, Object>, so the two lists are passed
        // as List values, not joined strings.
        map.put("type", types);
        map.put("level", level);
        map.put("record_id", record_id);
        map.put("content", content);
        map.put("description", describe);
        HttpUtil.http("https://api.consult.example/v1/usercenter/report?access-token=" + FileUtils.getShareString("token"),map, new ResHandler<PostModule>(){
            @Override
            public void success(PostModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // Only code 0 sets result code 1 for the caller and finishes. Any other code just
                // dismisses the dialog and shows nothing.
                if (data.getCode() == 0) {
                    setResult(1);
                    CommitViewReportActivity.this.finish();
                    showToast("报告提交成功");
                }
            }

            @Override
            public void error(String msg, HttpResponse response) {
                super.error(msg, response);
                customWaitDialog.dismiss();
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                customWaitDialog.dismiss();
            }
        });
    }

    private void getUserInfo(){
        customWaitDialog.show();
        // A GET with no parameters; the only input is the token in the query string.
        HttpUtil.httpGet("https://api.consult.example/v2/config/setting-view?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<UserModule>(){
            @Override
            public void success(UserModule data) {
                super.success(data);
                customWaitDialog.dismiss();

                // A null reply only dismisses the dialog. A nonzero code shows the server's
                // message in a centered toast.
                if(null != data){
                    if(data.getCode() == 0){

                        // An empty nickname value shows the placeholder text instead.
                        if(!TextUtils.isEmpty(data.getData().getNickname().getValue())){
                            tv_report_name.setText(data.getData().getNickname().getValue());
                        } else {
                            tv_report_name.setText("未设置昵称");
                        }
                        // An empty avatar URI falls back to the default avatar through options.
                        ImageLoader.getInstance().displayImage(data.getData().getAvatar().getValue(), iv_report_avatar, options);
                    }else{
                        ViewUtils.showMiddleToast(data.getMsg());
                    }
                }
            }

            @Override
            public void error(String msg, HttpResponse response) {
                super.error(msg, response);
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
