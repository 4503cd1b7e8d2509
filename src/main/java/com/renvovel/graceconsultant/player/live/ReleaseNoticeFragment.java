/*
 * Collects a live-class notice (title, intro, date and time, cover image and at most one share
 * platform) and, after validation, posts it as a LiveShareEvent on the default EventBus instead of
 * sending a request itself. Clicks from the bound views and from two dialogs built in code all go
 * to one onClick, which dispatches by view ID. The cover goes through a chain of activity results:
 * the camera or a gallery copy writes into mPhotoUri, a crop activity writes back to that same
 * URI, and the crop result is decoded, shown and saved again as mCoverFile. The date must be
 * picked before the time, and publishing reads the state those earlier steps left in fields.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.renvovel.graceconsultant.player.BaseFragment;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.eventbus.LiveShareEvent;
import com.renvovel.graceconsultant.player.timepicker.TimePickerView;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ReleaseNoticeFragment extends BaseFragment implements View.OnClickListener {
    // 课堂名字
    @Nullable
    @Bind(R.id.et_lr_n_title)
    ContainsEmojiEditText mEtLrNTitle = null;

    // 课堂简介
    @Bind(R.id.ceet_lr_n_intro)
    ContainsEmojiEditText mCeetLrNIntro = null;
    // 第三方平台分享
    @Bind(R.id.iv_lr_n_login_qq)
    ImageView mIvLrNLoginQq = null;
    @Bind(R.id.iv_lr_n_login_wb)
    ImageView mIvLrNLoginWb = null;
    @Bind(R.id.iv_lr_n_login_wx)
    ImageView mIvLrNLoginWx = null;

    // 发布直播预告
    @Bind(R.id.btn_lr_n_publish)
    Button mBtnLrNPublish = null;

    // 直播规则
    @Bind(R.id.ll_live_rules)
    LinearLayout mLlLiveRules = null;

    // 选择时间
    @Bind(R.id.tv_lr_n_time_date)
    TextView mTvLrNTimeDate = null;
    @Bind(R.id.tv_lr_n_time_time)
    TextView mTvLrNTimeTime = null;

    // 选择封面
    @Bind(R.id.iv_lr_n_cover)
    ImageView mIvLrNCover = null;

    // 选中的封面
    @Bind(R.id.eiv_lr_n_cover)
    ImageView mEiv_Lr_N_Cover = null;


    // 拍照
    @Nullable
    @Bind(R.id.camera)
    Button mCamera = null;
    // 相册选择
    @Nullable
    @Bind(R.id.local)
    Button mLocal = null;
    // 取消
    @Nullable
    @Bind(R.id.cancel)
    Button mCancel = null;

    private View mView = null;
    private Activity mActivity;
    private TimePickerView mPvTime;
    private Dialog mChooseCoverDialog = null;
    /**
     * One file URI shared by every cover step: it is the camera output, the target of the gallery
     * copy, and both the input and the output of the crop.
     */
    private Uri mPhotoUri = null;

    private CustomWaitDialog mWaitDialog = null;

    private Bitmap mCoverBitmap = null;
    /**
     * Set only once a crop result has been decoded. Publishing refuses to continue until it is
     * true.
     */
    private boolean mIsImage = false;

    /**
     * The cover file whose File object goes into the publish intent. It is rewritten each time a
     * crop finishes.
     */
    private File mCoverFile = null;

    /**
     * Only the calendar day of this value is used at publish time. The hour and minute come from
     * the time text instead.
     */
    private Date mChooseDate;

    private String mNoticeTime;
    /**
     * The notice time in whole seconds since the epoch, kept as a string. It is null after a
     * failed parse.
     */
    private String mLiveNoticeTimeText;
    /**
     * The reminder time in seconds, 15 minutes (900 seconds) before the notice time.
     */
    private String mRemindTimeText;

    private Dialog mLiveRulesDialog = null;

    private String mNoticeTitleName;
    private String mNoticeIntro;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before init runs, because initView tags the share icons that the
        // binding sets.
        mView = inflater.inflate(R.layout.fragment_lr_notice, container, false);
        mActivity = getActivity();
        ButterKnife.bind(this, mView);
        init();
        return mView;
    }
    private void init() {
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mWaitDialog = new CustomWaitDialog(mActivity);
        // Each share icon is tagged with the Platform whose name matches. An icon with no matching
        // platform in the list keeps a null tag.
        Platform[] platforms = ShareSDK.getPlatformList();
        for (Platform p : platforms) {
            switch (p.getName()) {
                case "QQ":
                    mIvLrNLoginQq.setTag(p);
                    break;
                case "SinaWeibo":
                    mIvLrNLoginWb.setTag(p);
                    break;
                case "Wechat":
                    mIvLrNLoginWx.setTag(p);
                    break;
            }
        }
    }

    private void initData() {
    }

    private void initEvent() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @Nullable
    @OnClick({R.id.et_lr_n_title, R.id.iv_lr_n_login_qq, R.id.iv_lr_n_login_wb, R.id.iv_lr_n_login_wx, R.id.btn_lr_n_publish, R.id.ll_live_rules, R.id.tv_lr_n_time_date, R.id.tv_lr_n_time_time, R.id.iv_lr_n_cover, R.id.camera, R.id.local, R.id.cancel})
    @Override
    public void onClick(View view) {
        // The two rules-dialog IDs are not listed in @OnClick. They reach this method because
        // showRulerDialog registers this fragment as their listener, as showCoverDialog does for
        // the cover dialog's buttons.
        switch (view.getId()) {
            case R.id.cancel:
                dismissDialog(mChooseCoverDialog);
                break;
            case R.id.tv_dialog_live_disagreee:
                mLlLiveRules.setEnabled(true);
                // Declining stores false under "isAgreeLive" and then finishes the host activity,
                // so the notice cannot be published without agreeing.
                FileUtils.setShareBoolean("isAgreeLive",false);
                dismissDialog(mLiveRulesDialog);
                mActivity.finish();
                break;
            case R.id.tv_dialog_live_agreee:
                // The rules row is turned off when its dialog opens, so a second tap cannot stack
                // a second dialog. Both answers turn it back on.
                mLlLiveRules.setEnabled(true);
                FileUtils.setShareBoolean("isAgreeLive",true);
                dismissDialog(mLiveRulesDialog);
                break;
            case R.id.camera:
                dismissDialog(mChooseCoverDialog);
                doHandlerPhoto(Constant.PIC_FROM_CAMERA);          // 拍照
                break;
            case R.id.local:
                dismissDialog(mChooseCoverDialog);
                doHandlerPhoto(Constant.PIC_FROM_LOCALPHOTO);          // 本地选择图片
                break;
            case R.id.iv_lr_n_cover:
                showCoverDialog();
                break;
            case R.id.tv_lr_n_time_date:
                // Picking a new date clears the old time, so the user has to choose a time again
                // for the new day.
                mTvLrNTimeTime.setText("");
                showDateSelector(0);
                break;
            case R.id.tv_lr_n_time_time:
                showDateSelector(1);
                break;
            case R.id.iv_lr_n_login_qq:
                checkSelected(mIvLrNLoginQq);
                break;
            case R.id.iv_lr_n_login_wb:
                checkSelected(mIvLrNLoginWb);
                break;
            case R.id.iv_lr_n_login_wx:
                checkSelected(mIvLrNLoginWx);
                break;
            case R.id.btn_lr_n_publish:
                // 判断数据的合法性
                // 课堂名称
                mNoticeTitleName = mEtLrNTitle.getText().toString();
                // 课堂简介
                mNoticeIntro = mCeetLrNIntro.getText().toString();
                // Only the date is checked here. An empty time text is caught later, because the
                // parse below fails and leaves the notice time null.
                if (mChooseDate == null) {
                    showToast("时间为空");
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mChooseDate);

                // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3. The month
                // and day are not zero-padded.
                int monthOfYear = calendar.get(Calendar.MONTH) + 1;
                // The string joins year-month-day with the chosen "HH:mm" text, so it matches the
                // pattern parsed next.
                String dateTime = calendar.get(Calendar.YEAR) + "-" + monthOfYear + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + mTvLrNTimeTime.getText().toString();
                mLiveNoticeTimeText = null;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date d = simpleDateFormat.parse(dateTime);
                    String valueOfNotice = d.getTime() + "";
                    // Dropping the last three digits of the millisecond value gives whole seconds:
                    // for example 123456789000 becomes "123456789".
                    mLiveNoticeTimeText = valueOfNotice.substring(0, valueOfNotice.length() - 3);
                    // The reminder is 900 seconds earlier; in the same example, 123456789 - 900 =
                    // 123455889.
                    mRemindTimeText = (Long.parseLong(mLiveNoticeTimeText) - (15 * 60)) + "";
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // The checks run in order (cover, title, title length, notice time, remind time),
                // and the first one that fails shows its toast and stops the publish.
                if (!mIsImage) {
                    showToast("课堂封面不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mNoticeTitleName)) {
                    showToast("标题不能为空");
                    return;
                }
                // The length is counted in Java chars, and both bounds are inclusive, so 5 and 20
                // characters are accepted.
                if (!(mNoticeTitleName.length() >= 5 && mNoticeTitleName.length() <= 20)) {
                    showToast("课堂标题为5～20字");
                    return;
                }
                // The intro is optional and is sent as an empty string when left blank.
                if (TextUtils.isEmpty(mNoticeIntro)) {
                    mNoticeIntro = "";
                }
                    if (TextUtils.isEmpty(mLiveNoticeTimeText)) {
                        showToast("预告时间不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(mRemindTimeText)) {
                        showToast("提醒时间不能为空");
                        return;
                    }

                addLiveNotice();
                break;
            case R.id.ll_live_rules:
                mLlLiveRules.setEnabled(false);
                showRulerDialog();
                break;
        }
    }

    /**
     * 判断点击的哪个
     */
    private void checkSelected(ImageView view) {
        // Makes the share icons work as a group where at most one is selected. For example, with
        // QQ selected, tapping Weibo clears QQ and selects Weibo; tapping Weibo again leaves none
        // selected.
        ArrayList<ImageView> views = new ArrayList<>();
        views.add(mIvLrNLoginQq);
        views.add(mIvLrNLoginWb);
        views.add(mIvLrNLoginWx);
        for (ImageView item : views) {
            if (item == view) {
                item.setSelected(!view.isSelected());
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * 通过EventBus发送预告信息和分享选择
     */
    private void addLiveNotice() {
        // This intent is never started here. It only carries the notice fields inside the event
        // for whichever subscriber handles it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("title", mNoticeTitleName);
        intent.putExtra("intro", mNoticeIntro);
        intent.putExtra("notice_time", mLiveNoticeTimeText);
        intent.putExtra("remind_time", mRemindTimeText);
        // The cover is passed as a File, which is Serializable, so the receiver gets the path of
        // the saved cover copy.
        intent.putExtra("cover", mCoverFile);

        intent.putExtra("getShare2QQ", mIvLrNLoginQq.isSelected());
        intent.putExtra("getShare2WX", mIvLrNLoginWx.isSelected());
        intent.putExtra("getShare2WB", mIvLrNLoginWb.isSelected());

        LiveShareEvent liveShareEvent = new LiveShareEvent();
        liveShareEvent.setIsShare2QQ(mIvLrNLoginQq.isSelected());
        liveShareEvent.setIsShare2WB(mIvLrNLoginWb.isSelected());
        liveShareEvent.setIsShare2WX(mIvLrNLoginWx.isSelected());

        // The icon views themselves go into the event along with their selection flags. Their tags
        // hold the Platform objects set in initView.
        liveShareEvent.setShare2QQ(mIvLrNLoginQq);
        liveShareEvent.setShare2WB(mIvLrNLoginWb);
        liveShareEvent.setShare2WX(mIvLrNLoginWx);
        liveShareEvent.setIntent(intent);

        EventBus.getDefault().post(liveShareEvent);
    }

    /**
     * 选择图片
     *
     * @param type 1拍照
     *             2相册选择
     */
    private void doHandlerPhoto(int type) {
        // Every cover file lives on external storage, so nothing is attempted unless that storage
        // is mounted.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ViewUtils.showMiddleToast("请插入存储卡");
            return;
        }
        try {
            File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/live");
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }

            // The same cover.jpeg is reused for every pick, and each new photo, copy or crop
            // overwrites it.
            File file = new File(pictureFileDir, "cover.jpeg");
            if (!file.exists()) {
                file.createNewFile();
            }

            mPhotoUri = Uri.fromFile(file);

            // The request code tells onActivityResult which path it came from; any type other than
            // the gallery constant opens the camera.
            if (type == Constant.PIC_FROM_LOCALPHOTO) {
                Intent intent = getCropImageIntent();
                startActivityForResult(intent, Constant.PIC_FROM_LOCALPHOTO);
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(cameraIntent, Constant.PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }

    /**
     * 从本地选择图片
     */
    private Intent getCropImageIntent() {
        // The chosen image comes back as a content URI in the result data, which the gallery
        // branch of onActivityResult copies into mPhotoUri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop activity returns here, leaving any cover chosen
        // earlier in place.
        if (resultCode == Activity.RESULT_CANCELED)      // 取消回调
            return;
        switch (requestCode) {
            case Constant.PIC_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera has already written the photo to mPhotoUri through
                        // EXTRA_OUTPUT, so the flow moves straight on to cropping.
                        cropImageUriByTakenPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Constant.PIC_FROM_LOCALPHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The wait dialog stays up while a background thread decodes the chosen image
                    // and writes it as a JPEG at quality 100 into mPhotoUri, so the crop works
                    // from the local file.
                    mWaitDialog.show();
                    new Thread() {
                        public void run() {
                            try {
                                Uri realUri = data.getData();
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), realUri);
                                FileOutputStream fOut = new FileOutputStream(mPhotoUri.getPath());
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                                cropImageUriByTakenPhoto();
                                // Message 1 dismisses the wait dialog, and it is sent on both the
                                // success path and the failure path.
                                mHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }.start();
                }
                break;
            case Constant.PIC_FROM_CROP:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The previous cover bitmap is recycled before it is replaced, so repeated
                    // picks do not keep old bitmaps in memory.
                    if (mCoverBitmap != null) {
                        mCoverBitmap.recycle();
                    }
                    try {
                        if (mPhotoUri != null) {
                            // The crop activity wrote its output to mPhotoUri through
                            // EXTRA_OUTPUT, so the result is read back from there.
                            mCoverBitmap = decodeUriAsBitmap(mPhotoUri);
                            mEiv_Lr_N_Cover.setImageBitmap(mCoverBitmap);
                            mIsImage = mCoverBitmap != null;

                            // The cover is saved again as live.jpeg at quality 80, separate from
                            // cover.jpeg, which the next pick or crop overwrites.
                            mCoverFile = new File(Environment.getExternalStorageDirectory() + "/live/live.jpeg");
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mCoverFile));
                            mCoverBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                            bos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Returns null when the stream cannot be opened or read. A stream that is not an image also
     * leaves the result null.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImageUriByTakenPhoto() {
        // The result comes back under PIC_FROM_CROP and is handled in the crop branch of
        // onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mPhotoUri, "image/*");
        setIntentParams(intent);
        startActivityForResult(intent, Constant.PIC_FROM_CROP);
    }

    /**
     * 调用系统自带裁剪图片功能设置参数
     */
    private void setIntentParams(Intent intent) {
        // crop为true是设置在开启的intent中设置显示VIEW可裁剪
        // 设置宽高比例
        intent.putExtra("crop", "true");
        // A 16:9 aspect ratio, with an output of 800×450 that fits it exactly, since 800 / 16 × 9
        // = 450.
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);

        // 设置裁剪图片宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 450);

        // 取消人脸识别
        intent.putExtra("noFaceDetection", true);

        //是否保留比例
        intent.putExtra("scale", true);

        // true-->返回数据bitmap false-->返回uri
        intent.putExtra("return-data", false);

        // 直接输出裁剪后的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);

        // 图片输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

    }

    /**
     * 修改封面,从拍照和本地两方面选择图片
     *
     */
    private void showCoverDialog() {
        // A new dialog is built on every call and replaces mChooseCoverDialog. Its three buttons
        // use this fragment as their listener, so their clicks land in onClick's camera, local and
        // cancel cases.
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_modify_headerimage, null);
        Button camera = (Button) view.findViewById(R.id.camera);
        Button local = (Button) view.findViewById(R.id.local);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        camera.setOnClickListener(this);
        local.setOnClickListener(this);
        cancel.setOnClickListener(this);

        mChooseCoverDialog = new Dialog(mActivity, R.style.CustomDialog);
        mChooseCoverDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = mChooseCoverDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.x = 0;
        // Setting y to the full display height pushes the dialog to the bottom edge, where it
        // appears as a bottom sheet.
        wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        mChooseCoverDialog.onWindowAttributesChanged(wl);
        mChooseCoverDialog.setCanceledOnTouchOutside(true);
        mChooseCoverDialog.show();
    }

    /**
     * Runs on the thread that created the fragment, so the background copy thread can close the
     * wait dialog with message 1. Message 2 shows an image-read error, and message 3 shows the
     * text in obj or a default creation error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissDialog(mWaitDialog);
                    break;
                case 2:
                    ViewUtils.showMiddleToast("图片信息读取失败，请换张图片");
                    break;
                case 3:
                    if (msg != null && msg.obj != null) {
                        ViewUtils.showMiddleToast(msg.obj.toString());
                    } else {
                        ViewUtils.showMiddleToast("创建失败");
                    }
                    break;
            }
        }
    };


    /**
     * Set as soon as the date picker is opened, and checked before the time picker is shown.
     */
    boolean isDateChoosed = false;

    /**
     * @param type 0选择日期
     *             1选择时钟
     */
    private void showDateSelector(final int type) {
        if (type == 0) {
            // The time picker gets mChooseDate so it opens for the chosen day, while the date
            // picker starts from the current time.
            mPvTime = new TimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY);
            isDateChoosed = true;
        } else {
            if (!isDateChoosed) {
                showToast("请先选择日期!");
                return;
            } else {
                mPvTime = new TimePickerView(mActivity, TimePickerView.Type.HOURS_MINS, mChooseDate);
            }

        }
        mPvTime.setTime(new Date());//初始化当前时间

        mPvTime.setCyclic(false);
        mPvTime.setCancelable(true);
        mPvTime.setUpEvent();
        mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The "yyyy-MM-dd HH:mm" format puts month and day at characters 5 to 9 and hour
                // and minute at 11 to 15, which the substrings below cut out.
                String dataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                if (type == 0) {
                    mChooseDate = date;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mChooseDate);
                    int curYear = calendar.get(Calendar.YEAR);
                    int curDate = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTime(new Date());
                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowDate = calendar.get(Calendar.DAY_OF_YEAR);
                    // 比较选择日期和现在时间
                    if (curYear == nowYear && curDate == nowDate) {
                        mTvLrNTimeDate.setText("今天");
                    } else {
                        // 再比较一天
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (curYear == calendar.get(Calendar.YEAR) && curDate == calendar.get(Calendar.DAY_OF_YEAR)) {
                            mTvLrNTimeDate.setText("明天");
                        } else {
                            // Any other day is shown as "MM-dd".
                            mTvLrNTimeDate.setText(dataTime.substring(5, 10));
                        }
                    }

                } else {
                    // The time text holds "HH:mm", which publish appends to the chosen date before
                    // parsing.
                    mTvLrNTimeTime.setText(dataTime.substring(11, 16));
                }
            }
        });
        mPvTime.show();
    }

    /**
     * Shows the rules in a full-screen dialog whose web view loads a page over the network. The
     * agree and disagree buttons are routed to onClick, which records the answer.
     */
    private void showRulerDialog() {
        View view = View.inflate(mActivity, R.layout.dialog_live_rules, null);
        View tv_disagree = view.findViewById(R.id.tv_dialog_live_disagreee);
        View tv_agree = view.findViewById(R.id.tv_dialog_live_agreee);
        tv_disagree.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        mLiveRulesDialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
        mLiveRulesDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebView wb_live = (WebView) view.findViewById(R.id.wb_live);
        wb_live.loadUrl("https://live.example/static/rules.html");     // 加载网络URL样式内容
        Window window = mLiveRulesDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLiveRulesDialog.onWindowAttributesChanged(wl);
        mLiveRulesDialog.setCanceledOnTouchOutside(true);
        mLiveRulesDialog.show();
    }
}
