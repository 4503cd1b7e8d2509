/*
 * Shows the consultant's profile and opens the screens that edit it. The profile is fetched on
 * every onResume, the first included, and stored in info; until that succeeds, every row except
 * back just retries the fetch. Most rows open an editor and rely on the next onResume to show the
 * change, while the display-name row saves through a dialog and reloads itself. The qualification
 * row picks an image, shrinks and Base64-encodes it, uploads it, then opens the submission screen.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CurrentNameDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.ImageUploadModule;
import com.renvovel.graceconsultant.player.module.usercenter.TypeTagInfo;
import com.renvovel.graceconsultant.player.module.usercenter.UserImformationInfoItem;
import com.renvovel.graceconsultant.player.module.usercenter.UserImformationInfoNew;
import com.renvovel.graceconsultant.player.module.usercenter.UserModule;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息：显示服务器上的资料，并进入头像、显示名称、标签、简介、模板、密码和资格证升级的修改页面
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Indexed by level 1 to 3; parseLevel keeps level within 0 to 3, so the lookup never leaves
	 * the array, and index 0 is never shown.
	 */
	private static final String[] LEVEL_NAMES = {"", "国家一级心理咨询师", "国家二级心理咨询师", "国家三级心理咨询师"};

	private LinearLayout backImage = null;
	private ImageView iv_avatar = null;
	private TextView tv_nickname, tv_realname, tv_sex, tv_birthday, tv_mobile, tv_level, tv_advantage, tv_intro;
	private CustomWaitDialog customWaitDialog = null;
	private DisplayImageOptions options = null;
	private UserImformationInfoNew info = null;//服务器上的个人资料，加载前为null
	private int level = 0;//当前资格等级：1、2、3，未知为0

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		customWaitDialog = new CustomWaitDialog(this);
		// Shows the default avatar while loading and when the URL is empty or null, and caches
		// avatars in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_avatar)
				.showImageForEmptyUri(R.drawable.common_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		// initView must run first, because initEvent uses the backImage field it sets.
		initView();
		initEvent();
		// The "level" extra is only a first value; the loaded profile replaces it.
		level = parseLevel(getIntent().getStringExtra("level"));
	}

	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_advantage = (TextView) findViewById(R.id.tv_advantage);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
	}

	private void initEvent() {
		backImage.setOnClickListener(this);
		findViewById(R.id.ll_avatar).setOnClickListener(this);
		findViewById(R.id.ll_current_name).setOnClickListener(this);
		findViewById(R.id.ll_level).setOnClickListener(this);
		findViewById(R.id.ll_advantage).setOnClickListener(this);
		findViewById(R.id.ll_intro).setOnClickListener(this);
		findViewById(R.id.ll_template).setOnClickListener(this);
		findViewById(R.id.ll_password).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every screen started from here changes the profile, so it is reloaded on each return.
		getData();
	}

	/**
	 * The wait dialog is dismissed on every outcome; on failure info keeps the previous profile,
	 * or stays null if none has loaded.
	 */
	private void getData() {
		customWaitDialog.show();
		HttpUtil.httpGet("https://api.consult.example/v2/config/setting-view?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<UserModule>() {
			@Override
			public void success(UserModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Only code 0 with a data object counts as loaded; any other code shows the
				// server's message, and a null reply is ignored.
				if (data != null && data.getCode() == 0 && data.getData() != null) {
					info = data.getData();
					showInfo();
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

	private void showInfo() {
		// value turns a missing item into null, which the image loader shows as the default
		// avatar.
		ImageLoader.getInstance().displayImage(value(info.getAvatar()), iv_avatar, options);
		tv_nickname.setText(value(info.getNickname()));
		tv_realname.setText(value(info.getRealname()));
		String sex = value(info.getSex());
		// Sex "1" shows 男 and "2" shows 女; anything else, null included, gives an empty label.
		tv_sex.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
		tv_birthday.setText(value(info.getBirthday()));
		tv_mobile.setText(value(info.getMobile()));
		// The profile's level replaces the intent's: "2" sets 2, while "5" or a missing value sets
		// 0 and blanks the label.
		level = parseLevel(value(info.getLevel()));
		tv_level.setText(level > 0 ? LEVEL_NAMES[level] : "");
		// Tag names are joined with 、, so tags A and B read A、B, and no tags give an empty label.
		tv_advantage.setText(TextUtils.join("、", tagNames()));
		tv_intro.setText(value(info.getIntro()));
	}

	/**
	 * Null-safe unwrap used for every profile field: a missing item and a missing value both give
	 * null.
	 */
	private static String value(UserImformationInfoItem item) {
		return item == null ? null : item.getValue();
	}

	private static int parseLevel(String value) {
		// Integer.parseInt also throws NumberFormatException for null, so a missing level falls to
		// 0 here too.
		try {
			int n = Integer.parseInt(value);
			return n >= 1 && n <= 3 ? n : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 当前擅长标签（只含子标签），加载前为空
	 */
	private ArrayList<TypeTagInfo> myTags() {
		// A new list on each call, empty before the profile loads; changing the list itself does
		// not affect info.
		ArrayList<TypeTagInfo> list = new ArrayList<>();
		if (info != null && info.getAdvantage() != null && info.getAdvantage().getValue() != null) {
			for (TypeTagInfo tag : info.getAdvantage().getValue()) {
				// Tags with pid "0" are left out, so pids 0, 3 and 3 keep only the last two; a
				// null pid is kept.
				if (!"0".equals(tag.getPid())) {
					list.add(tag);
				}
			}
		}
		return list;
	}

	private List<String> tagNames() {
		List<String> names = new ArrayList<>();
		for (TypeTagInfo tag : myTags()) {
			names.add(tag.getName());
		}
		return names;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImage) {
			finish();
			return;
		}
		// Every other row needs the loaded profile.
		if (info == null) {
			getData();
			return;
		}
		switch (v.getId()) {
			case R.id.ll_avatar:
				Intent avatarIntent = new Intent(this, ModifyAvatarActivity.class);
				avatarIntent.putExtra("user", info);
				startActivity(avatarIntent);
				break;
			case R.id.ll_current_name:
				selectCurrentName();
				break;
			case R.id.ll_level:
				// Level 1 cannot be raised further; at 0, 2 or 3 the image picker opens, and its
				// result comes back to onActivityResult.
				if (level == 1) {
					showToast("当前已是一级资格证，无法再次认证");
					break;
				}
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, Constant.PIC_FROM_LOCALPHOTO);
				break;
			case R.id.ll_advantage:
				Intent typeIntent = new Intent(this, GoodTypeActivity.class);
				// Passes the current child tags as Parcelable extras under mytype; any change
				// shows after onResume reloads.
				typeIntent.putParcelableArrayListExtra("mytype", myTags());
				startActivity(typeIntent);
				break;
			case R.id.ll_intro:
				Intent introIntent = new Intent(this, CustomUserInformationActivity.class);
				// Sends the current intro text, which is null when the profile has none.
				introIntent.putExtra("info", value(info.getIntro()));
				startActivityForResult(introIntent, 1);
				break;
			case R.id.ll_template:
				Intent templateIntent = new Intent(this, TemplateActivity.class);
				templateIntent.putExtra("info", value(info.getIntro()));
				templateIntent.putExtra("realname", value(info.getRealname()));
				startActivity(templateIntent);
				// TemplateActivity opens a new profile screen after saving, so this one closes.
				finish();
				break;
			case R.id.ll_password:
				startActivity(new Intent(this, ModifyPasswordActivity.class));
				break;
		}
	}

	/**
	 * 选择默认显示的名称：组合名（1）或真实姓名（0）
	 */
	private void selectCurrentName() {
		CurrentNameDialog currentNameDialog = new CurrentNameDialog(this);
		currentNameDialog.setNick_name(value(info.getCombination_name()));
		currentNameDialog.setReal_name(value(info.getRealname()));
		// The nickname is the name shown now, so it tells which option is current.
		String nickname = value(info.getNickname());
		// Example: nickname "Lin" with combination name "Lin" checks option 1; a different or
		// missing nickname checks 0.
		currentNameDialog.checkButton(nickname != null && nickname.equals(value(info.getCombination_name())) ? 1 : 0);
		currentNameDialog.setSingleButton();
		currentNameDialog.setCallBack(new CurrentNameDialog.CallBack() {
			@Override
			public void confirm(int check) {
				setCurrentName(check);
			}
		});
		currentNameDialog.show();
	}

	private void setCurrentName(int check) {
		HashMap<String, String> hashMap = new HashMap<>();
		// Sent as text: "1" for the combination name, "0" for the real name.
		hashMap.put("selected", String.valueOf(check));
		HttpUtil.http("https://server.example/v2/config/set-default-name?access-token=" + FileUtils.getShareString("token"), hashMap, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				// On success the profile reloads so the new display name appears; a refusal shows
				// the server's message.
				if (data != null && data.getCode() == 0) {
					ViewUtils.showMiddleToast("保存成功");
					getData();
				} else if (data != null) {
					ViewUtils.showMiddleToast(data.getMsg());
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				ViewUtils.showMiddleToast("保存失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The intro screen's RESULT_OK needs no handling here: onResume reloads the profile.
		if (requestCode == Constant.PIC_FROM_LOCALPHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Converts the picked content Uri to a file path; when that fails, the pick is dropped
			// without a message.
			String path = FileUtils.getPath(this, data.getData());
			if (path != null) {
				uploadCertificate(path);
			}
		}
	}

	/**
	 * 上传选中的资格证图片，成功后进入提交页面
	 */
	private void uploadCertificate(final String path) {
		String imgstr = getImageStr(path);
		if (imgstr == null) {
			showToast("图片读取失败");
			return;
		}
		List<String> list = new ArrayList<>();
		list.add(imgstr);
		Map<String, Object> param = new HashMap<>();
		// type "1" and a one-element list of Base64 strings make up the upload body.
		param.put("type", "1");
		param.put("imgFile", list);
		customWaitDialog.show();
		HttpUtil.http("https://api.example/v1/usercenter/file-upload?access-token=" + FileUtils.getShareString("token"), param, new ResHandler<ImageUploadModule>() {
			@Override
			public void success(ImageUploadModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Needs at least one returned image; only the first path is used.
				if (data != null && data.getCode() == 0 && data.getData() != null && !data.getData().isEmpty()) {
					Intent intent = new Intent(UserSettingActivity.this, UploadCredentialsActivity.class);
					intent.putExtra("imageUrl", Uri.fromFile(new File(path)).toString());
					intent.putExtra("imagePath", data.getData().get(0).getPath());
					// level goes as an int, so the receiver reads it as an int, unlike the String
					// extra this screen reads in onCreate.
					intent.putExtra("level", level);
					startActivity(intent);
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

	/**
	 * 把图片缩到约一百万像素以内并做Base64编码，读取失败返回null
	 */
	private String getImageStr(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until width×height/sample² is at most 1,000,000. For example,
		// 4000×3000 gives 12M at 1, 3M at 2 and 750,000 at 4, so the image decodes at 1000×750.
		// Long math keeps the product from overflowing.
		while ((long) opts.outWidth * opts.outHeight / ((long) sample * sample) > 1000000) {
			sample <<= 1;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// A file that cannot be decoded gives null here, and the caller then shows a read failure.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality is 90; the bitmap is recycled once its bytes are copied out.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		bitmap.recycle();
		// NO_WRAP keeps the string on one line, with no newline every 76 characters.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
