/*
 * Shows the certificate image named by the "imageUrl" extra. When upload is tapped, it posts the
 * "imagePath" extra as a one-item certificate list to check-certificate. The level sent is the
 * "level" extra minus one, with an empty identity_card. A wait dialog covers the request; on code
 * 0 a "submitted, awaiting review" toast appears and the page closes.
 */
package com.renvovel.graceconsultant.player.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传证书图片
 */
public class UploadCredentialsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backImage = null;//左侧返回键
	private TextView tv_upload = null;//上传按钮
	private ImageView iv_certificate = null;//获取到的证书图片
	private CustomWaitDialog customWaitDialog = null;
	/**
	 * Built in onCreate before initView runs, because initView passes it to the image loader.
	 */
	private DisplayImageOptions options = null;//图片加载器参数

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		// Shows the default avatar while loading and when the URI is empty, and caches the decoded
		// image in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_avatar)
				.showImageForEmptyUri(R.drawable.common_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		// initView must come first: initClick wires listeners onto the views it finds, and the
		// image load inside it needs options.
		initView();
		initData();
		initClick();

		// Created last, which is enough because it is used only from examine, and examine runs
		// from a click after onCreate has returned.
		customWaitDialog = new CustomWaitDialog(this);
	}

	private void initData() {

	}

	private void initView() {
		backImage = findViewById(R.id.backImage);
		tv_upload = findViewById(R.id.tv_upload);
		iv_certificate = findViewById(R.id.iv_certificate);

		// A missing "imageUrl" extra gives a null URI, which the loader shows as the empty-URI
		// default avatar.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), iv_certificate, options);
	}

	private void initClick() {
		backImage.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImage:
				// Back closes the page directly, with no confirmation.
				finish();
				break;

			case R.id.tv_upload:
				examine();
				break;
		}
	}

	private void examine() {
		customWaitDialog.show();
		Map<String, Object> map = new HashMap<>();
		List<String> credentials = new ArrayList<>();
		// The local path goes in as a single-item list; an absent extra puts a null entry in it.
		credentials.add(getIntent().getStringExtra("imagePath"));
		// The server level is one less than the extra, so an extra of 3 sends 2, and an absent
		// extra sends 0 - 1 = -1.
		map.put("level", getIntent().getIntExtra("level", 0) - 1);
		map.put("identity_card", "");
		map.put("certificate", credentials);
		HttpUtil.http("https://consultapi.example/v1/usercenter/check-certificate?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				// Dismissed before any code check, so the dialog closes even when the code is
				// non-zero.
				customWaitDialog.dismiss();
				super.success(data);
				if (data != null) {
					// Any code other than 0 keeps the page open so the user can tap upload again.
					if (data.getCode() == 0) {
						ViewUtils.showMiddleToast("提交成功，请等待审核");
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
}
