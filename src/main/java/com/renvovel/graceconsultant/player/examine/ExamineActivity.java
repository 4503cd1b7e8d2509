/*
 * Lets a user supply a photo of an ID card and of a qualification certificate, pick a certificate
 * grade, and submit them for review. Each photo comes from the camera or the gallery through
 * onActivityResult, is decoded at reduced size and kept as a bitmap, with flags recording whether
 * it was freshly picked. On submit, each bitmap that needs sending is PNG-encoded to Base64 and
 * posted to the upload endpoint; once both returned server paths are present, examine() posts them
 * to the certificate check. showType records which of the two slots the picker dialog, the camera
 * file and the result callback serve. A broadcast with the clearExamine action finishes the
 * screen; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renvovel.graceconsultant.player.examine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.ImageUploadModule;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.view.ExamineImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 上传身份证和证明页面
 */
public class ExamineActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate after initView; only the analytics calls in onResume and onPause use
	 * it, so it must be set before the first onResume.
	 */
	private Context mContext;

	private LinearLayout backImage = null;

	private TextView tv_upload_idcard = null;

	private Button examineButton = null;

	// 弹出的资格证等级的布局
	private RelativeLayout rl_choose_credentials = null;
	/**
	 * Created on the first tap on rl_choose_credentials and reused after that.
	 */
	private PopupWindow popupWindow = null;
	private View customView = null;
	private ListView lv_credentials = null;
	private List<String> credentialsList = new ArrayList<String>();
	/**
	 * Grade text tapped in the popup list, null until a choice is made; the submit checks and the
	 * adapter's tick mark compare it with the exact list strings.
	 */
	private String selectString = null;
	private TextView tv_examine_credential = null;

	private TextView tv_examine = null;

	// 身份证上传
	private final int UPLOAD_IDCARD = 1;
	private ExamineImageView iv_idcard = null;
	private TextView tv_upload_credentials = null;
	/**
	 * Downsampled bitmap decoded in onActivityResult; this is what uploadImage encodes and sends.
	 */
	private Bitmap idCardBitmap = null;
	/**
	 * Server path from the upload endpoint; uploadImage sets it to null while an ID upload is
	 * pending, so examine() waits for the fresh path.
	 */
	private String idCardUrl = null;
	/**
	 * Set once any ID photo has been picked and never cleared, so it also tells onResume that a
	 * path may be available to reload.
	 */
	private boolean isSelectId = false;
	private ImageView iv_id_cover = null;

	// 上传证明
	private final int UPLOAD_CREDENTIALS = 2;
	private ExamineImageView iv_credentials = null;

	private Bitmap credentialsBitmap = null;
	private String credentialsUrl = null;
	private boolean isSelectCre = false;
	private ImageView iv_credentials_cover = null;

	// 显示选择图片的Dialog
	private Dialog dialog;
	//作为身份证还是证明
	private int showType = 0;
	// 相机
	private final int PIC_FROM_CAMERA = 1;
	// 相册
	private final int PIC_FROM＿LOCALPHOTO = 2;
	private Uri photoUri = null;
	/**
	 * Camera target file or the gallery image's file path; onActivityResult decodes whichever
	 * value was set last.
	 */
	private File picFile = null;
	private CustomWaitDialog customWaitDialog = null;

	private DisplayImageOptions option = null;

	private TextView tv_examine_skip = null;

	//重新认证时传入的当前资格证等级
	private int level = -1;

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	/**
	 * Page name passed to the analytics start and end calls.
	 */
	private final String mPageName = "ExamineActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine);
		// Shown on submit; dismissed by any upload error, failure or non-zero code, and by every
		// examine() response.
		customWaitDialog = new CustomWaitDialog(this);

		// initEvent attaches listeners to the views found here, so initView has to run first.
		initView();
		initEvent();

		//判断是否重新审核进入
		if (getIntent().getBooleanExtra("isReexamine", false)) {
			tv_examine.setText("重新认证");

			// Current grade sent on re-examination; the default -1 marks a first submission, which
			// none of the grade rules in onClick match.
			level = getIntent().getIntExtra("level", -1);
		}

		mContext = this;
		//初始化图像配置
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_avatar) 	//加载中的占位图
				.showImageForEmptyUri(R.drawable.common_default_avatar) //uri为空时的占位图
				.cacheInMemory(true)		//缓存至内存
				.cacheOnDisk(true)			//缓存至磁盘
				.build();
		//注册所有重新认证页面监听
		IntentFilter intentFilter = new IntentFilter();
		// Any component sending a broadcast with this action closes this screen through
		// ClearReceiver.
		intentFilter.addAction("com.gracepay.action.clearExamine");
		registerReceiver(clearReceiver, intentFilter);
	}

	/**
	 * A field initializer runs before onCreate, so the receiver already exists when it is
	 * registered there.
	 */
	private ClearReceiver clearReceiver = new ClearReceiver();

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver call in onCreate.
		super.onDestroy();
		//解注册
		unregisterReceiver(clearReceiver);
	}

	/*****
	 * 初始化控件
	 */
	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);

		tv_upload_idcard = (TextView) findViewById(R.id.tv_upload_idcard);

		iv_idcard = (ExamineImageView) findViewById(R.id.iv_idcard);
		iv_id_cover = (ImageView) findViewById(R.id.iv_id_cover);

		tv_upload_credentials = (TextView) findViewById(R.id.tv_upload_credentials);
		iv_credentials = (ExamineImageView) findViewById(R.id.iv_credentials);
		iv_credentials_cover = (ImageView) findViewById(R.id.iv_credentials_cover);

		tv_examine_skip = (TextView) findViewById(R.id.tv_examine_skip);

		examineButton = (Button) findViewById(R.id.examineButton);

		tv_examine_credential = (TextView) findViewById(R.id.tv_examine_credential);
		rl_choose_credentials = (RelativeLayout) findViewById(R.id.rl_choose_credentials);
		// These three strings are matched literally by the upgrade checks in onClick and by the
		// adapter, so their text must stay in step with those checks.
		credentialsList.add("国家一级心理咨询师");
		credentialsList.add("国家二级心理咨询师");
		credentialsList.add("国家三级心理咨询师");

		tv_examine = (TextView) findViewById(R.id.tv_examine);

		// Built once; the positive button clears the stored token, opens the login screen and
		// finishes this one. It is shown from both the back icon and the back key when the
		// isNeedDialog extra is set.
		alertDialog=new AlertDialog.Builder(this);
		alertDialog.setMessage("是否退出？");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(ExamineActivity.this, LoginActivity.class));
				FileUtils.removeShareString("token");
				finish();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/*****
	 * 设置事件监听
	 */
	private void initEvent() {
		// One listener serves every view; onClick dispatches on the view id, including the picker
		// dialog's buttons registered in showUploadDialog.
		backImage.setOnClickListener(this);
		tv_upload_idcard.setOnClickListener(this);
		iv_idcard.setOnClickListener(this);

		tv_upload_credentials.setOnClickListener(this);
		iv_credentials.setOnClickListener(this);

		tv_examine_skip.setOnClickListener(this);

		examineButton.setOnClickListener(this);

		rl_choose_credentials.setOnClickListener(this);
	}

	/**
	 * Set only after a successful examine() response; a later submit then re-uploads just the
	 * images replaced since.
	 */
	private boolean isExamine = false;//是否认证通过

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		//已上传且未重新选取的图片从服务器重新加载
		if(isSelectId && !isIdClick){
			// A slot that has an image but no new local pick since the last accepted review is
			// reloaded from its stored server path, for example on coming back from the binding
			// screen.
			ImageLoader.getInstance().displayImage("https://cdn.example/"+idCardUrl,iv_idcard);
		}
		if (isSelectCre && !isCreClick) {
			ImageLoader.getInstance().displayImage("https://cdn.example/"+credentialsUrl,iv_credentials);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			// Same handling as the back key in onKeyDown.
			if (getIntent().getBooleanExtra("isNeedDialog",false)) {
				alertDialog.show();
			}else{
				finish();
			}
			break;
		case R.id.tv_examine_skip:
			// Going to the binding screen also hands result code 2 to the caller before closing.
			startActivity(new Intent(this, BindAlipayActivity.class));
			setResult(2);
			finish();
			break;
		case R.id.iv_idcard:
		case R.id.tv_upload_idcard:
			// showType has to be set before the dialog opens, because the camera file name and the
			// result callback read it later.
			showType = UPLOAD_IDCARD;
			showUploadDialog();
			break;
		case R.id.rl_choose_credentials:
			// Rebuilding the adapter on each open lets the tick reflect the current selection.
			initPopupwindow();
			// 显示popWindow
			popupWindow.showAsDropDown(rl_choose_credentials, 0, 0);
			break;
		case R.id.iv_credentials:
		case R.id.tv_upload_credentials:
			showType = UPLOAD_CREDENTIALS;
			showUploadDialog();
			break;
		case R.id.examineButton:
			if (!isSelectId) {
				showToast("请提交身份证证明");
				break;
			}

			if (!isSelectCre) {
				showToast("请提交资格证证明");
				break;
			}

			// Checks run in order: both images present, then grade rules. With level 3 only the
			// second grade is accepted, with level 2 only the first, and level 1 is always
			// refused; with level -1 any grade, even none, passes.
			if (level == 3 && !"国家二级心理咨询师".equals(selectString)) {
				showToast("只能升级为二级资格证");
				break;
			}
			if (level == 2 && !"国家一级心理咨询师".equals(selectString)) {
				showToast("只能升级为一级资格证");
				break;
			}
			if (level == 1) {
				showToast("当前已是一级资格证，无法再次认证");
				break;
			}

			customWaitDialog.show();

			// After an accepted review, only replaced images are sent again; if none changed,
			// examine() resends the stored paths. Example: only the certificate was retaken, so
			// only its upload runs, idCardUrl is still set, and that upload's success triggers
			// examine().
			if (isExamine) {
				if (!isIdClick && !isCreClick) {
					examine();
				}else{
					if (isIdClick) {

						uploadImage(idCardBitmap, UPLOAD_IDCARD);
					}
					if (isCreClick) {
						uploadImage(credentialsBitmap, UPLOAD_CREDENTIALS);
					}
				}
			}else{
				// First submission: both uploads run at once, and whichever answers second finds
				// both paths set and calls examine().
				uploadImage(idCardBitmap, UPLOAD_IDCARD);
				uploadImage(credentialsBitmap, UPLOAD_CREDENTIALS);
			}

			break;
		case R.id.cancel:
			// The three picker buttons share this dismissal; nulling dialog lets showUploadDialog
			// build a fresh one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			break;
		case R.id.camera:
			//进入系统相机UI按钮
			doHandlerPhoto(PIC_FROM_CAMERA);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			break;
		case R.id.local:
			//相册按钮
			doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			break;
		}
	}

	/*****************************************接口部分************************************************/

	/*****
	 * 上传身份证资格证功能
	 */
	private void examine() {
		// The certificate path goes as a one-element list beside the ID path, and the token is
		// read from shared storage on each call.
		Map<String, Object> param = new HashMap<String, Object>();
		List<String> certificate = new ArrayList<String>();
		certificate.add(credentialsUrl);
		param.put("identity_card", idCardUrl);
		param.put("certificate", certificate);
		HttpUtil.http( "https://api.example/v1/usercenter/check-certificate?access-token=" + FileUtils.getShareString("token"), param, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Success needs code 0 and data "1". Clearing both click flags marks the images as
				// matching the server, so a resubmit skips uploads and onResume reloads from the
				// paths.
				if (data.getCode() == 0 && data.getData().equals("1")) {
					isExamine = true;
					isIdClick = false;
					isCreClick = false;
					// 如果提交后想绑定支付宝, 则进入绑定支付宝页面, 否则进入结果界面
					if (getIntent().getBooleanExtra("isFromRegister", false)
							|| getIntent().getBooleanExtra("isBind", false)) {
						// In the register or bind flow this screen stays open under the binding
						// screen; otherwise the result screen with type 1 replaces it.
						Intent intent = new Intent(ExamineActivity.this, BindAlipayActivity.class);
						intent.putExtra("isFromRegister", true);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ExamineActivity.this, ExamineResultActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
						finish();
					}

				} else {
					showToast(data.getMsg());
				}
			}

			@Override
			public void error(String msg, HttpResponse res) {
				super.error(msg, res);
				// Error and failure only dismiss the wait dialog; flags and paths stay as they
				// were, so the user can submit again.
				customWaitDialog.dismiss();
			}

			@Override
			public void failure(NetworkError e) {
				super.failure(e);
				customWaitDialog.dismiss();
			}
		});
	}

	/*******************************************界面功能部分********************************************/

	/*******
	 * 上传身份证或者资格证证明
	 */
	private void doHandlerPhoto(int type) {
		// Any exception, such as failing to create the file on external storage, is only logged
		// and no picker opens.
		try {

			// 如果是直接从相册获取
			if (type == PIC_FROM＿LOCALPHOTO) {
				//启动本地图库
				Intent localIntent = getCropImageIntent();
				startActivityForResult(localIntent, PIC_FROM＿LOCALPHOTO);
				// 如果是用相机拍摄
			} else {
				//创建路径文件夹
				File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
				// Each slot has a fixed file name, so retaking a photo overwrites the previous
				// shot for that slot.
				if (!pictureFileDir.exists()) {
					pictureFileDir.mkdirs();
				}
				if (showType == UPLOAD_IDCARD) {
					picFile = new File(pictureFileDir, "idcard.jpeg");
				} else {
					picFile = new File(pictureFileDir, "credentials.jpeg");
				}

				if (!picFile.exists()) {
					picFile.createNewFile();
				}
				photoUri = Uri.fromFile(picFile);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this Uri; the result reads the file rather
				// than anything in the returned intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				//启动系统照相机
				startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("HandlerPicError", "处理图片出现错误");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current bitmap, flags and picFile untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// The gallery returns a Uri, which is turned into a file path. The camera's photo is always
		// read from the picFile set by doHandlerPhoto, whatever intent the camera returns.
		if (data != null && requestCode == PIC_FROM＿LOCALPHOTO) {
			photoUri = data.getData();
			//判断空，防止空指针异常
			if (photoUri == null) {
				return;
			}
			//创建一个file
			picFile = new File(FileUtils.getPath(this, data.getData()));
		}
		//创建图片的属性，opt
		BitmapFactory.Options options = new BitmapFactory.Options();
		//设置isJustDecodeBounds为true，表示只解码图片宽高，而不加载到内存中
		options.inJustDecodeBounds = true;

		// picFile is null if no pick has ever been made. Example: a 4000×3000 photo gives
		// ceil(sqrt(12,000,000 / 1,000,000)) = 4, which is under 8 and already a power of two, so
		// it decodes at 1000×750.
		if (picFile != null) {
			// 根据宽高取bitmap
			BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
			//计算出压缩比例
			options.inSampleSize = computeSampleSize(options, -1, 1000000);

			//设置isJustDecodeBounds为false，代表解码图片，图片将被加载到内存中
			options.inJustDecodeBounds = false;
			//重新解码图片，获得bitmap
			Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);

			// Both request codes get the same handling; showType alone decides which slot receives
			// the bitmap.
			switch (requestCode) {
			case PIC_FROM_CAMERA:// 当取值为1时
			case PIC_FROM＿LOCALPHOTO:// 当取值为2时
				//根据是作为身份证还是资格证的显示对应状态
				if (showType == UPLOAD_IDCARD) {
					// The picture replaced is no longer shown, so its pixels can be freed.
					if (idCardBitmap != null) {
						idCardBitmap.recycle();
					}
					idCardBitmap = bitmap;
					iv_idcard.setImageBitmap(idCardBitmap);
					// The selected flag enables submission; the click flag marks the image as
					// local and still to be uploaded. The cover view is shown over the picture.
					isSelectId = true;
					iv_id_cover.setVisibility(View.VISIBLE);
					isIdClick = true;
				} else {
					if (credentialsBitmap != null) {
						credentialsBitmap.recycle();
					}
					credentialsBitmap = bitmap;
					iv_credentials.setImageBitmap(credentialsBitmap);
					isSelectCre = true;
					iv_credentials_cover.setVisibility(View.VISIBLE);
					isCreClick = true;
				}
				break;
			}
		}
	}

	/******
	 * 上传图片到服务器
	 */
	private void uploadImage(Bitmap bitmap, final int type) {
		// The body carries type "1" and a one-element imgFile list holding the Base64 string.
		List<String> list = new ArrayList<String>();
		//Base64编码格式
		String imgstr = getImageStr(bitmap);
		list.add(imgstr);

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", "1");
		param.put("imgFile", list);
		// The bitmap stays shown and may be sent again. Its old path is cleared until this upload
		// answers, so the review waits for the new one.
		if (type == UPLOAD_IDCARD) {
			idCardUrl = null;
		} else {
			credentialsUrl = null;
		}
		System.gc();
		HttpUtil.http( "https://api.example/v1/usercenter/file-upload?access-token="
				+ FileUtils.getShareString("token"), param, new ResHandler<ImageUploadModule>() {
			@Override
			public void success(ImageUploadModule data) {
				super.success(data);
				// The path comes from the first entry of the returned data. examine() fires only
				// when this answer completes the pair; a non-zero code stops the submission with
				// the server's message.
				if (data.getCode() == 0) {
					if (type == UPLOAD_IDCARD) {
						idCardUrl = data.getData().get(0).getPath();
					} else {
						credentialsUrl = data.getData().get(0).getPath();
					}

					if (idCardUrl != null && credentialsUrl != null) {
						//调用上传资格证与身份证方法
						examine();
					}
				} else {
					customWaitDialog.dismiss();
					showToast(data.getMsg());
				}
			}

			@Override
			public void error(String msg, HttpResponse res) {
				super.error(msg, res);
				customWaitDialog.dismiss();
			}

			@Override
			public void failure(NetworkError e) {
				super.failure(e);
				customWaitDialog.dismiss();
			}
		});
	}

	/**
	 * Returns a content picker for any image type; its result arrives under the
	 * PIC_FROM＿LOCALPHOTO request code.
	 */
	private Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	// 把图片路径Uri装换为真实路径
	private String getRealPathFromURI(Uri contentUri) {
		// Queries the media DATA column for the Uri and returns the first row's value, or null
		// when the cursor has no rows.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * 计算图片的缩放值
	 *
	 *
	参数 options 			包含经过编辑的位图信息，如宽度、高度和 MIME 类型。
	参数 minSideLength 		生成的位图的最小边
	参数 maxNumOfPixels 	生成的位图的最大像素数
	 */
	private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		//调用computeInitialSampleSize方法初始化适当的采样率
		int inSampleSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Rounds the initial factor up: below 8 to the next power of two (3 becomes 4, 5 becomes
		// 8), otherwise to the next multiple of 8 (9 and 12 both become 16).
		if (inSampleSize < 8) {
			roundedSize = 1;
			while (roundedSize < inSampleSize) {
				//每次循环将采样率向左偏移一位 采样率始终为2的次幂
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (inSampleSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// The lower bound is the smallest factor that brings width × height / factor² under the
		// pixel budget; the upper bound comes from the minimum side, or 128 when that is -1. If
		// the bounds cross, the lower wins; with minSideLength -1, as in the only call here, the
		// result is always lowerBound.
		double w = options.outWidth;
		double h = options.outHeight;
		//采样率
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			//获得原始高度与宽度的最小值
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return lowerBound;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/********
	 * 对图片进行Base64编码
	 */
	private String getImageStr(Bitmap bmp) {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect; NO_WRAP gives a single-line
			// Base64 string. Null is returned when no bytes were produced.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data != null && data.length > 0) {
			return android.util.Base64.encodeToString(data, Base64.NO_WRAP);
		}
		return null;
	}

	//选取资格证图片的悬浮窗口
	private void showUploadDialog() {
		// A new dialog is built on each call. Its window is full width, and setting y to the
		// display height pushes it to the bottom edge; the camera, local and cancel buttons route
		// back to onClick.
		View vUploadView = getLayoutInflater().inflate(R.layout.dialog_modify_headerimage, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(vUploadView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		vUploadView.findViewById(R.id.camera).setOnClickListener(this);
		vUploadView.findViewById(R.id.local).setOnClickListener(this);
		vUploadView.findViewById(R.id.cancel).setOnClickListener(this);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/******
	 * 初始化选证明的时候弹出的PopupWindow
	 */
	public void initPopupwindow() {
		// The view and the window are created once, but the listener, background, dimming and
		// adapter are set again on every call. The activity window's alpha drops to 0.9 while the
		// popup is open and onDismiss restores it to 1.
		if (customView == null) {
			customView = getLayoutInflater().inflate(R.layout.popupwindow_credentials, null);
		}
		lv_credentials = (ListView) customView.findViewById(R.id.lv_credentials);
		// 创建PopupWindow实例
		if (popupWindow == null) {
			popupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setAnimationStyle(R.style.PopWindowStyle);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 点击空白处时，隐藏掉pop窗口
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
		 lp.alpha = 0.9f;
		 getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				 WindowManager.LayoutParams lp = getWindow().getAttributes();
				 lp.alpha = 1f;
				 getWindow().setAttributes(lp);
			}
		});
		// 填充数据
		CredentialsAdapter adapter = new CredentialsAdapter();
		lv_credentials.setAdapter(adapter);
	}

	private AlertDialog.Builder alertDialog = null;
	/**
	 * True while a slot holds a locally picked image that no successful examine() has accepted
	 * yet.
	 */
	private boolean isIdClick = false;
	private boolean isCreClick = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back icon; returning true consumes the key so the default back handling does
		// not also finish the screen.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			//需要时弹出退出确认对话框
			if (getIntent().getBooleanExtra("isNeedDialog", false)) {
				alertDialog.show();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ClearReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the registered filter already limits it to
			// this one.
			if ("com.gracepay.action.clearExamine".equals(intent.getAction())) {
				//销毁当前页
				finish();
			}
		}
	}

	/******
	 * 资格证列表的adapter
	 */
	private class CredentialsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return credentialsList.size();
		}

		@Override
		public Object getItem(int position) {
			return credentialsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh rather than reusing convertView, and only the row equal
			// to selectString has its tick made visible.
			View view = getLayoutInflater().inflate(R.layout.listitem_credentials, null);
			TextView tv_credentials = (TextView) view.findViewById(R.id.tv_credentials);
			ImageView iv_credentials = (ImageView) view.findViewById(R.id.iv_credentials);
			final String credential = credentialsList.get(position);
			tv_credentials.setText(credential);
			if (credential.equals(selectString)) {
				iv_credentials.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the grade, closes the popup (which restores the window alpha) and
					// shows the choice on screen.
					selectString = credential;
					popupWindow.dismiss();
					tv_examine_credential.setText(selectString);
				}
			});
			// The view with id v is hidden on the last row only.
			if (position == credentialsList.size() - 1) {
				view.findViewById(R.id.v).setVisibility(View.GONE);
			}
			return view;
		}
	}

}
