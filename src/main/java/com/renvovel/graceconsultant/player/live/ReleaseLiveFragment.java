/*
 * Screen where the user prepares a live class: picks a cover image, enters a title and intro,
 * chooses at most one share platform, and accepts the live rules. Every click, from bound views
 * and from the two dialogs, goes through onClick and is split by view id. The cover goes through a
 * chain of activity results that share mPhotoUri: camera or gallery, then the system crop, then
 * decoding into mCoverBitmap and writing mCoverFile. The start button checks the cover flag and
 * the title length. It then packs everything into an Intent and posts it inside a LiveShareEvent
 * on EventBus instead of starting the activity here.
 */
package com.renvovel.graceconsultant.player.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.renvovel.graceconsultant.player.BaseFragment;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.eventbus.LiveShareEvent;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.renvovel.graceconsultant.player.view.ExamineImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 进入到直播间(有录入直播封面,标题, 简介,分享的操作)
 */

public class ReleaseLiveFragment extends BaseFragment implements View.OnClickListener {


    /** 页面名称*/
    private final String mPageName = "ReleaseLiveFragment";

    /**
     * Filled by the generated view binder in onCreateView and nulled again in onDestroyView.
     * mEivLrLCover shows the cropped cover but receives no click listener; the tappable cover
     * target is mIvLrLCover.
     */
    @Bind(R.id.eiv_lr_l_cover)
    ExamineImageView mEivLrLCover = null;
    @Bind(R.id.iv_lr_l_cover)
    ImageView mIvLrLCover = null;
    @Bind(R.id.eet_lr_l_title)
    ContainsEmojiEditText mEetLrLTitle = null;
    @Bind(R.id.iv_lr_l_login_qq)
    ImageView mIvLrLLoginQq = null;
    @Bind(R.id.iv_lr_l_login_wb)
    ImageView mIvLrLLoginWb = null;
    @Bind(R.id.iv_lr_l_login_wx)
    ImageView mIvLrLLoginWx = null;
    @Bind(R.id.btn_lr_l_start)
    Button mBtnLrLStart = null;
    @Bind(R.id.btn_lr_l_rules)
    LinearLayout mBtnLrLRules = null;
    @Bind(R.id.ceet_lr_l_intro)
    ContainsEmojiEditText mCeet_Lr_L_intro = null;

    // Fragment中的View
    private View mView;
    //等待提示框
    private CustomWaitDialog mWaitDialog = null;
    //是否同意的对话框
    private Dialog mLiveRulesDialog = null;
    //选择直播封面的对话框
    private Dialog mChooseCoverDialog = null;

    /**
     * Captured in onCreateView, so every method that uses it assumes the view has been created.
     */
    private Activity mActivity = null;
    /**
     * Set in doHandlerPhoto to the shared temporary file. The camera, the gallery copy and the
     * crop all write to this same file, and the crop result is decoded from it.
     */
    private Uri mPhotoUri = null; // 拍照时候的uri
    /**
     * Assigned only when a crop result is decoded, and passed to the next screen under the "cover"
     * extra.
     */
    private File mCoverFile = null; //封面图片文件
    private Bitmap mCoverBitmap= null;
    /**
     * Starts false, so the start button refuses until a crop result has produced a bitmap.
     */
    private boolean mIsImage = false;

    private String mTopicText = null;
    private String mIntroText = null;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment. That lets the gallery worker thread signal back to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the gallery-copy thread after it has launched the crop.
                case 1:
                    mWaitDialog.dismiss();
                    break;
                case 2:
                    showToast("图片信息读取失败，请换张图片");
                    break;
                case 3:
                    // For what 3, a message payload is shown as the toast text, and a generic
                    // failure text is shown otherwise.
                    if (msg != null && msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast("创建失败");
                    }
                    break;
                default:
                    break;
            }

        }
    };
    private Intent mIntent;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lr_live, container, false);
        mActivity = getActivity();
        // Binding has to happen before init, because initView and initData read the bound fields.
        ButterKnife.bind(this, mView);
        init();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init() {
        // 初始化View方法
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        // The rules dialog opens on each creation until the user has agreed once and the stored
        // flag is true.
        if (!FileUtils.getShareBoolean("isAgreeLive")) {
            showRulerDialog();
        }
    }

    private void initView() {
        mWaitDialog = new CustomWaitDialog(mActivity);
        // 获得ShareSdk中的第三方平台，保存到对应图标的tag中
        Platform[] platforms = ShareSDK.getPlatformList();
        // Each icon's tag gets the matching Platform by name. An icon whose platform is not in the
        // list keeps a null tag.
        for (Platform p : platforms) {
                switch (p.getName()) {
                    case "QQ":
                        mIvLrLLoginQq.setTag(p);
                        break;
                    case "SinaWeibo":
                        mIvLrLLoginWb.setTag(p);
                        break;
                    case "Wechat":
                        mIvLrLLoginWx.setTag(p);
                        break;
                    default:
                        break;
                }
        }
    }

    private void initEvent() {

    }

    @Override
    @Nullable
    @OnClick({R.id.iv_lr_l_cover, R.id.eet_lr_l_title,
            R.id.iv_lr_l_login_qq, R.id.iv_lr_l_login_wb, R.id.iv_lr_l_login_wx,
            R.id.btn_lr_l_start, R.id.btn_lr_l_rules})
    public void onClick(View view) {
        // Both texts are read on every click, including clicks from dialog buttons, so mTopicText
        // and mIntroText always reflect the last click.
        mTopicText = mEetLrLTitle.getText().toString();
        mIntroText = mCeet_Lr_L_intro.getText().toString();
        switch (view.getId()) {
            case R.id.cancel:
                dismissDialog(mChooseCoverDialog);
                break;
            // Disagreeing stores false and finishes the host activity, so the screen cannot be
            // used without agreement.
            case R.id.tv_dialog_live_disagreee:
                FileUtils.setShareBoolean("isAgreeLive",false);
                dismissDialog(mLiveRulesDialog);
                mActivity.finish();
                break;
            case R.id.tv_dialog_live_agreee:
                FileUtils.setShareBoolean("isAgreeLive",true);
                dismissDialog(mLiveRulesDialog);
                break;
            case R.id.camera:
                // The capture or pick is started before the chooser is dismissed. The result comes
                // back later through onActivityResult.
                this.doHandlerPhoto(Constant.PIC_FROM_CAMERA);
                dismissDialog(mChooseCoverDialog);
                break;
            case R.id.local:
                this.doHandlerPhoto(Constant.PIC_FROM_LOCALPHOTO);
                dismissDialog(mChooseCoverDialog);
                break;
            case R.id.iv_lr_l_cover:
                showCoverDialog();  break;
            case R.id.iv_lr_l_login_qq:
                checkSelected(mIvLrLLoginQq); break;
            case R.id.iv_lr_l_login_wb:
                checkSelected(mIvLrLLoginWb); break;
            case R.id.iv_lr_l_login_wx:
                checkSelected(mIvLrLLoginWx); break;
            case R.id.btn_lr_l_start:
                mTopicText = mEetLrLTitle.getText().toString();
                mIntroText = mCeet_Lr_L_intro.getText().toString();
                // Checks run in order: cover present, then title non-empty, then title length. For
                // example, a 4-character title is rejected, and titles of 5 and 20 characters
                // pass. A missing cover is reported even if the title is also empty.
                if (mIsImage) {
                    if (TextUtils.isEmpty(mTopicText)) {
                        showToast("课堂标题不能为空");
                    } else {
                        if (mTopicText.length() < 5 || mTopicText.length() > 20) {
                            showToast("课堂标题为5～20字");
                        } else {
                            if (TextUtils.isEmpty(mIntroText)) {
                                // An empty intro is sent as "" rather than left out.
                                mIntroText = "";
                            }
                            addLive();
                        }
                    }
                } else {
                    showToast("课堂封面不能为空");
                }
                break;
            case R.id.btn_lr_l_rules:
                showRulerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 切换传入View的选中状态，其它分享图标取消选中
     */
    private void checkSelected(ImageView view) {
        ArrayList<ImageView> ivs = new ArrayList<>();
        ivs.add(mIvLrLLoginQq);
        ivs.add(mIvLrLLoginWb);
        ivs.add(mIvLrLLoginWx);
        // Toggles the clicked icon and clears the other two, so at most one is selected. For
        // example, with the first icon selected, tapping the second leaves only the second
        // selected, and tapping it again leaves none.
        for (ImageView iv : ivs) {
            if (iv == view) {
                iv.setSelected(!view.isSelected());
            } else {
                iv.setSelected(false);
            }
        }
    }

    /**
     * 添加直播
     */
    private void addLive() {
        // The receiver reads title, intro, cover file and three share flags from these extras.
        // mCoverFile is set by then, because start is allowed only when mIsImage is true.
        mIntent = new Intent(mActivity,LiveActivity.class);
        mIntent.putExtra("title",mTopicText);
        mIntent.putExtra("intro",mIntroText);
        mIntent.putExtra("cover",mCoverFile);
        mIntent.putExtra("getShare2QQ",mIvLrLLoginQq.isSelected());
        mIntent.putExtra("getShare2WX",mIvLrLLoginWx.isSelected());
        mIntent.putExtra("getShare2WB",mIvLrLLoginWb.isSelected());

        LiveShareEvent liveShareEvent = new LiveShareEvent();
        liveShareEvent.setIsShare2QQ(mIvLrLLoginQq.isSelected());
        liveShareEvent.setIsShare2WB(mIvLrLLoginWb.isSelected());
        liveShareEvent.setIsShare2WX(mIvLrLLoginWx.isSelected());
        // The event carries both the selected states and the icon views themselves, whose tags
        // hold the Platform objects set in initView.
        liveShareEvent.setShare2QQ(mIvLrLLoginQq);
        liveShareEvent.setShare2WB(mIvLrLLoginWb);
        liveShareEvent.setShare2WX(mIvLrLLoginWx);
        liveShareEvent.setIntent(mIntent);
        // The Intent is only handed over inside the event; this fragment never starts LiveActivity
        // itself.
        EventBus.getDefault().post(liveShareEvent);
    }
    /**
     * 设置剪切图像的参数
     */
    private void setCropImageParams(Intent intent) {
        intent.putExtra("crop", "true");
        // A 16:9 aspect matches the 800 by 450 output, since 800/16 = 450/9 = 50. With return-data
        // false, the cropped image is written to mPhotoUri instead of coming back in the result
        // Intent.
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 450);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /***
     * 直播规则的Dialog
     */
    private void showRulerDialog() {
        // Each call builds a new dialog and replaces the mLiveRulesDialog reference. Its buttons
        // use this fragment as listener, so their ids are handled in onClick.
        View view = View.inflate(mActivity, R.layout.dialog_live_rules, null);
        view.findViewById(R.id.tv_dialog_live_disagreee).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_live_agreee).setOnClickListener(this);
        mLiveRulesDialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
        mLiveRulesDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebView webView = (WebView) view.findViewById(R.id.wb_live);
        webView.loadUrl("https://api.example/static/rules.html");
        Window window = mLiveRulesDialog.getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLiveRulesDialog.onWindowAttributesChanged(wl);
        // Touching outside closes the dialog without writing the agreement flag, so it opens again
        // on the next creation.
        mLiveRulesDialog.setCanceledOnTouchOutside(true);
        mLiveRulesDialog.show();

    }

    /**
     * 底部弹出的对话框,用来选择是 拍照还是选择
     */
    private void showCoverDialog() {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.dialog_modify_headerimage, null);
        // A new dialog is built on each cover tap, and its camera, local and cancel buttons route
        // back into onClick.
        mChooseCoverDialog = new Dialog(mActivity, R.style.CustomDialog);
        view.findViewById(R.id.camera).setOnClickListener(this);
        view.findViewById(R.id.local).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        mChooseCoverDialog.setContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mChooseCoverDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.x = 0;
        // Full width and wrapped height. The vertical offset is set to the whole display height,
        // which matches the bottom-popup placement described above.
        wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        mChooseCoverDialog.onWindowAttributesChanged(wl);
        mChooseCoverDialog.setCanceledOnTouchOutside(true);
        mChooseCoverDialog.show();
    }

    /**
     * 1.先测试本地有无SD卡 2.有SD卡之后在SD卡下生成临时文件夹
     *
     * @param type 1 拍照, 2 从相册选择
     */
    private void doHandlerPhoto(int type) {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage, only a toast is shown and no picker starts.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {// 判断是否有SD卡
            ViewUtils.showMiddleToast("请插入存储卡");
            return;
        }
        try {
            // 外部存储下的临时文件夹
            File pictureFileDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "/live");
            //临时文件夹不存在则创建
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }
            // The same temporary file name is used on every attempt, so each new capture or pick
            // overwrites the last one.
            File file = new File(pictureFileDir, "mCoverBitmap.jpeg");
            //文件不存在则创建
            if (!file.exists()) {
                file.createNewFile();
            }
            //创建文件的URI
            mPhotoUri =  Uri.fromFile(file);
            // Any type other than PIC_FROM_LOCALPHOTO takes the camera branch.
            if (type == Constant.PIC_FROM_LOCALPHOTO) {
                // 从相册中选择图片
                Intent intent = getCropImageIntent();
                startActivityForResult(intent, Constant.PIC_FROM_LOCALPHOTO);
            } else {
                // 用相机拍照
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(cameraIntent, Constant.PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //处理图片出现错误
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }
    /**
     *  从相册选择图片的Intent
     * */
    private Intent getCropImageIntent() {
        // Despite the name, only a plain image picker is built here; cropping is started
        // separately after the pick comes back.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 上面两个方法是点击的图标以后向什么地方进行的操作,这个方法中是操作的结果
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, pick or crop is ignored and leaves the current cover as it was.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
           jump2CoverPic(requestCode, resultCode, data);
        }
    }

    /**
     *  处理选择封面的结果
     */
    private void jump2CoverPic( int requestCode, int resultCode, final Intent data) {
        // The three request codes form a chain: a camera result starts the crop, a gallery result
        // copies the picked image into mPhotoUri and then starts the crop, and a crop result
        // decodes mPhotoUri into the cover.
        switch (requestCode) {
            case Constant.PIC_FROM_CAMERA:
                // 拍照后调用cropImageUriByTakenPhoto()，使用系统的剪切功能剪切照片
                if (resultCode == Activity.RESULT_OK) {
                    try{
                        cropImageUriByTakenPhoto();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;

            case Constant.PIC_FROM_LOCALPHOTO:
                // 将选择的图片先保存到临时文件中，再调用cropImageUriByTakenPhoto()
                if (resultCode == Activity.RESULT_OK) {
                    // Decoding and compressing the picked image runs on a worker thread; the
                    // dismiss message goes to mHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Uri resultUri = data.getData();

                                Bitmap seletcBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), resultUri);

                                FileOutputStream fosImg = new FileOutputStream(
                                        mPhotoUri.getPath());
                                // Quality 100 keeps the copy close to the original before
                                // cropping; the final cover is recompressed at 80 later.
                                seletcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosImg);
                                fosImg.flush();
                                fosImg.close();
                                // The crop is launched from this worker thread after the copy is
                                // closed, so the crop reads the complete file.
                                cropImageUriByTakenPhoto();

                                //向handler发送成功的消息
                                mHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;

            case Constant.PIC_FROM_CROP:
                // 取出已经剪切过的图片用于上传
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The previous cover bitmap is recycled before it is replaced, and it is still
                    // referenced by mEivLrLCover until setImageBitmap below.
                    if (mCoverBitmap != null) {
                        mCoverBitmap.recycle();
                    }
                    try {
                        if (mPhotoUri != null) {
                            mCoverBitmap = decodeUriAsBitmap(mPhotoUri);
                            mEivLrLCover.setScaleType(ImageView.ScaleType.FIT_XY);
                            mEivLrLCover.setImageBitmap(mCoverBitmap);
                            // The start button checks only this flag; a crop result that can't be
                            // decoded sets it back to false.
                            mIsImage = mCoverBitmap != null;
                            // 把封面保存到文件中
                            mCoverFile = new File(Environment.getExternalStorageDirectory() + "/live/live.jpeg");
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(mCoverFile));
                            mCoverBitmap.compress(Bitmap.CompressFormat.JPEG,80,bos);
                            bos.flush();
                            bos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照时提取图片后的对图片的前一步的处理
     */
    private void cropImageUriByTakenPhoto() {
        // Source and destination are the same file: the data Uri is mPhotoUri, and
        // setCropImageParams also sets it as EXTRA_OUTPUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mPhotoUri, "image/*");
        setCropImageParams(intent);
        startActivityForResult(intent, Constant.PIC_FROM_CROP);
    }

    /**
     * 由Uri 转化单Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream. The result is null if the stream fails to open or
        // the data cannot be decoded.
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are called in pairs with the same page name, so each visible
        // period is counted once.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so code that runs later, such as the gallery
        // thread or activity results, cannot rely on them.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
