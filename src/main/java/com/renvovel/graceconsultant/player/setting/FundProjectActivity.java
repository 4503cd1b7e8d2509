/*
 * Shows the details of one fund project, chosen by the "project_id" extra. onCreate binds the
 * views and the back button, then getData fetches the project with the stored token while a wait
 * dialog is shown and fills the text views from the reply. Only the back button is handled on
 * click, and it closes the screen.
 */
package com.renvovel.graceconsultant.player.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.usercenter.ProjectDetailModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FundProjectActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backImage;
    private TextView tv_project_name, tv_project_money, tv_project_begin, tv_project_end, tv_project_cycle,
            tv_project_rule, tv_project_intro;

    /**
     * Read once in onCreate and placed into the fetch query string.
     */
    private String project_id;

    private CustomWaitDialog dialog = null;


    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        project_id = getIntent().getStringExtra("project_id");
        dialog = new CustomWaitDialog(this);
        initView();
        initEvent();
        getData();
    }


    private void getData() {
        // The failure and error callbacks dismiss the dialog, complete dismisses it too, and
        // success dismisses it before reading the data.
        dialog.show();
        HttpUtil.http("https://api.service.example/v2/config/project-view?project_id=" + project_id + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<ProjectDetailModule>() {
            @Override
            public void success(ProjectDetailModule data) {
                super.success(data);
                dialog.dismiss();
                // A non-zero code or a missing payload leaves the views as they were laid out.
                if (data.getCode() != 0 || data.getData() == null) {
                    return;
                }

                tv_project_name.setText(data.getData().getTitle());
                // The price arrives as a string and is parsed to a double before
                // Utils.moneyFormatQuantile formats it.
                tv_project_money.setText(Utils.moneyFormatQuantile(Double.parseDouble(data.getData().getPrice())));
                tv_project_cycle.setText(data.getData().getCycle());
                tv_project_rule.setText(data.getData().getRule());
                tv_project_intro.setText(data.getData().getContent());
                // Start and end arrive as strings of seconds; multiplying by 1000 gives the
                // milliseconds Date expects, e.g. "60" becomes 60000, and the result is formatted
                // in the device's default time zone.
                String begin = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(
                        data.getData().getValid_start_date()) * 1000));
                tv_project_begin.setText(begin);
                String end = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(
                        data.getData().getValid_end_date()) * 1000));
                tv_project_end.setText(end);
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                dialog.dismiss();
            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                dialog.dismiss();
            }

            @Override
            public void complete() {
                super.complete();
                dialog.dismiss();
            }
        });
    }

    private void initView() {
        backImage = (LinearLayout) findViewById(R.id.backImage);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_project_money = (TextView) findViewById(R.id.tv_project_money);
        tv_project_begin = (TextView) findViewById(R.id.tv_project_begin);
        tv_project_end = (TextView) findViewById(R.id.tv_project_end);
        tv_project_cycle = (TextView) findViewById(R.id.tv_project_cycle);
        tv_project_rule = (TextView) findViewById(R.id.tv_project_rule);
        tv_project_intro = (TextView) findViewById(R.id.tv_project_intro);
    }

    /**
     * Only the back button gets a listener; the other views are for display only.
     */
    private void initEvent() {
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
        }
    }
}
