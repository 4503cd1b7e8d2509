/*
 * Robolectric tests walk the qualification flows against the harness's test backend. They cover
 * registering with an SMS code, sending ID and certificate pictures from the camera or album,
 * choosing a grade, binding the payout account, and the review results seen at launch, at login
 * and from the home screen. Between these steps, QualificationApi passes or refuses reviews on the
 * backend. Helpers at the bottom act for the user and the outside apps: camera and album requests
 * are taken from the shadow application's started activities and answered with generated 64x40
 * JPEGs. Two static fields hold the registration controller and a SipService controller across
 * helper calls, and the @After method ends both.
 */
package com.renvovel.graceconsultant.player.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.normetix.service.SipService;
import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomViewpagerDialog;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.register.RegisterActivity;
import com.renvovel.graceconsultant.player.setting.ScheduleSettingActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.setting.UploadCredentialsActivity;
import com.renvovel.graceconsultant.player.setting.UserSettingActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import backend.AccountApi;
import backend.Backend;
import backend.QualificationApi;
import backend.Reply;

public class QualificationJobsTest extends AppHarness {
    private static final String NEW_MOBILE = "13900000011";
    private static final String NEW_PASSWORD = "newpass2024";
    private static ActivityController<RegisterActivity> registration;
    /**
     * Created on the first reviewFromHome call of a test and reused by later calls in the same
     * test.
     */
    private static ServiceController<SipService> sip;

    @After
    public void endScreensAndServices() {
        // As the system would, the finished registration screen ends: its SMS countdown then touches no shown view.
        if (registration != null) {
            // Runs the lifecycle in the system's order. Clearing the field keeps the next test
            // from ending this controller a second time.
            registration.pause().stop().destroy();
            registration = null;
        }
        if (sip != null) {
            sip.destroy();
            sip = null;
        }
    }

    @Test
    public void newRegistrationUploadsBothPicturesThenBindsAlipayAndWaitsForTheReview() throws IOException {
        ExamineActivity examine = register();
        takePhoto(examine, R.id.tv_upload_idcard);
        assertEquals(View.VISIBLE, examine.findViewById(R.id.iv_id_cover).getVisibility());
        pickFromAlbum(examine, R.id.iv_credentials);
        assertEquals(View.VISIBLE, examine.findViewById(R.id.iv_credentials_cover).getVisibility());
        chooseGrade(examine, "国家二级心理咨询师");
        assertEquals("国家二级心理咨询师", text(examine, R.id.tv_examine_credential));
        click(examine, R.id.examineButton);

        BindAlipayActivity bind = next(BindAlipayActivity.class);
        assertTrue(bind.getIntent().getBooleanExtra("isFromRegister", false));
        assertFalse(examine.isFinishing());
        // After the pictures are sent, the account's is_cert reads "2", the same value the other
        // tests see while a review is pending.
        assertEquals("2", account(NEW_MOBILE).get("is_cert").getAsString());
        // Both pictures reached the server whole: the camera's blue photo and the album's green one.
        Set<Integer> colours = new HashSet<>();
        // Each file the backend stored is decoded and must keep the 64x40 size that picture()
        // gives it.
        for (byte[] file : backend.files.values()) {
            Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
            assertEquals(64, picture.getWidth());
            assertEquals(40, picture.getHeight());
            // ORing 0x030303 sets the two low bits of every colour channel, so small JPEG rounding
            // in those bits compares equal. For example, a decoded 0xFF0000FE becomes 0xFF0303FF,
            // the same as Color.BLUE | 0x030303.
            colours.add(picture.getPixel(32, 20) | 0x030303); // JPEG rounding
        }
        // Comparing as a set requires exactly one blue and one green picture, one from each
        // source.
        assertEquals(Set.of(Color.BLUE | 0x030303, Color.GREEN | 0x030303), colours);

        type(bind, R.id.et_bind_alipay, "pay@example.com");
        type(bind, R.id.et_bind_alipay_again, "pay@example.com");
        click(bind, R.id.bindButton);
        ExamineResultActivity result = next(ExamineResultActivity.class);
        assertEquals("审核中", text(result, R.id.tv_examine_show));
        assertTrue(result.findViewById(R.id.ll_examine_ing).isShown());
        // Leaving the result closes the upload screen the registration left open.
        click(result, R.id.backImage);
        // Only leaving the result screen finishes the upload screen, which had stayed open under
        // the payout binding screen.
        assertTrue(examine.isFinishing());
    }

    @Test
    public void pendingReviewGreetsTheReturningUserUntilTheStaffPassesItThenTheSetupBegins() throws IOException {
        submitRegistration();
        // The token from registration is still stored, so the app's start goes straight to the
        // pending result.
        launch();
        ExamineResultActivity pending = next(ExamineResultActivity.class);
        assertTrue(pending.getIntent().getBooleanExtra("isFromInit", false));
        assertEquals("审核中", text(pending, R.id.tv_examine_show));
        // Back from the start's result logs out to the login screen.
        click(pending, R.id.backImage);
        LoginActivity login = next(LoginActivity.class);
        // Logging out from the result clears the stored token.
        assertNull(FileUtils.getShareString("token"));
        type(login, R.id.et_login_username, NEW_MOBILE);
        type(login, R.id.et_login_password, NEW_PASSWORD);
        click(login, R.id.loginButton);
        pending = next(ExamineResultActivity.class);
        assertTrue(pending.getIntent().getBooleanExtra("isFromLogin", false));
        assertEquals("审核中", text(pending, R.id.tv_examine_show));

        QualificationApi.pass(backend, NEW_MOBILE, 2);
        // The login screen is still alive, so its button is pressed again once the review has
        // passed to grade 2.
        click(login, R.id.loginButton);
        TariffSettingActivity tariff = next(TariffSettingActivity.class);
        assertTrue(tariff.getIntent().getBooleanExtra("isFirstExamine", false));
        // After a passed review, a new start opens the tariff setup, marked as coming from the
        // start.
        launch();
        TariffSettingActivity atStart = next(TariffSettingActivity.class);
        assertTrue(atStart.getIntent().getBooleanExtra("isFromInit", false));
    }

    @Test
    public void refusedFirstReviewSendsTheUserBackToTheUploadAtTheAppsStart() throws IOException {
        submitRegistration();
        QualificationApi.refuse(backend, NEW_MOBILE, "身份证照片模糊");
        launch();
        ExamineActivity again = next(ExamineActivity.class);
        // After a refused first review, the start reopens the upload screen with isBind set.
        assertTrue(again.getIntent().getBooleanExtra("isBind", false));
        takePhoto(again, R.id.tv_upload_idcard);
        pickFromAlbum(again, R.id.tv_upload_credentials);
        click(again, R.id.examineButton);
        assertTrue(next(BindAlipayActivity.class).getIntent().getBooleanExtra("isFromRegister", false));
        assertEquals("2", account(NEW_MOBILE).get("is_cert").getAsString());
        // The back key asks as the back button does, and the upload stays until it is answered.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        // The negative button dismisses the question and leaves the upload screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Leaving the upload asks first, then logs out.
        click(again, R.id.backImage);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertNull(FileUtils.getShareString("token"));
    }

    @Test
    public void anUploadTheServerTurnsDownIsToldAndTheRetrySendsBothPicturesForOneReview() throws Exception {
        ExamineActivity examine = register();
        // A camera may answer with an empty intent rather than null, and the photo must still be
        // shown.
        takePhoto(examine, R.id.tv_upload_idcard, new Intent()); // a camera that answers with an empty intent
        assertEquals(View.VISIBLE, examine.findViewById(R.id.iv_id_cover).getVisibility());
        pickFromAlbum(examine, R.id.tv_upload_credentials);
        String path = "/v1/usercenter/file-upload";
        AtomicInteger uploads = new AtomicInteger();
        // Keeps the route currently registered for the upload path, so the wrapper can hand
        // requests to it and the finally block can put it back.
        Backend.Route upload = backend.route(path, null);
        // Only the first upload is refused, with code 105, and every later upload reaches the kept
        // route.
        backend.route(path, request -> uploads.incrementAndGet() == 1 ? Reply.fail(105, "图片上传失败，请重试") : upload.handle(request));
        try {
            click(examine, R.id.examineButton);
            toast("图片上传失败，请重试");
            // One upload per picture makes two, and the loading dialog is closed after the
            // refusal.
            waitUntil(() -> uploads.get() == 2 && !ShadowDialog.getLatestDialog().isShowing());
            settleRequests(); // the other upload's answer is handled before the retry, as a user waits for it
        } finally {
            // Restoring the route in finally keeps a failed assertion from leaving the wrapper
            // installed for later requests.
            backend.route(path, upload);
        }
        // The pictures stay shown whole and are sent whole again, for a single review.
        assertFalse(((BitmapDrawable) ((ImageView) examine.findViewById(R.id.iv_idcard)).getDrawable()).getBitmap().isRecycled());
        click(examine, R.id.examineButton);
        next(BindAlipayActivity.class);
        settleRequests();
        // Only the single payout binding screen was started, so the retry led to one review.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first try stored one file (the other was refused), and the retry stores both: 1 + 2
        // = 3.
        assertEquals(3, backend.files.size());
    }

    @Test
    public void submissionMissingAPictureGetsTheCodesMessageAndUploadsNothing() throws IOException {
        ExamineActivity examine = register();
        click(examine, R.id.examineButton);
        toast("请提交身份证证明");
        takePhoto(examine, R.id.iv_idcard);
        // A camera closed without a photo leaves the certificate missing.
        chooseFrom(examine, R.id.tv_upload_credentials, R.id.camera);
        // A cancelled camera result with no data leaves the certificate slot empty.
        shadowOf(examine).receiveResult(started(), Activity.RESULT_CANCELED, null);
        click(examine, R.id.examineButton);
        toast("请提交资格证证明");
        assertTrue(backend.files.isEmpty());
        // With nothing submitted, is_cert stays "0".
        assertEquals("0", account(NEW_MOBILE).get("is_cert").getAsString());
    }

    @Test
    public void certificateUpgradeFromTheProfileGoesToReviewAndPassesToTheNextGrade() throws IOException {
        MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
        UploadCredentialsActivity upload = upgradeFromProfile(main);
        // The existing account starts at grade three, passed to the submit screen as level 3.
        assertEquals(3, upload.getIntent().getIntExtra("level", 0));
        // The album picture is uploaded before the submit screen opens, and its path is handed
        // over under the imagePath extra.
        assertTrue(backend.files.containsKey("/" + upload.getIntent().getStringExtra("imagePath")));
        click(upload, R.id.tv_upload);
        toast("提交成功，请等待审核");
        assertTrue(upload.isFinishing());
        assertEquals("2", account(MOBILE).get("is_cert").getAsString());
        ExamineResultActivity pending = reviewFromHome(main);
        assertEquals("审核中", text(pending, R.id.tv_examine_show));

        QualificationApi.pass(backend, MOBILE, 2);
        click(main, R.id.iv_avatar);
        UserSettingActivity profile = next(UserSettingActivity.class);
        // The profile reloads from the backend and shows the grade 2 title once the review has
        // passed.
        waitUntil(() -> text(profile, R.id.tv_level).equals("国家二级心理咨询师"));
    }

    @Test
    public void refusedUpgradeShowsTheStaffsReasonsAndTheReexaminationAllowsOnlyTheNextGrade() throws IOException {
        MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
        click(upgradeFromProfile(main), R.id.tv_upload);
        toast("提交成功，请等待审核");
        QualificationApi.refuse(backend, MOBILE, "资格证照片模糊");
        ExamineResultActivity refused = reviewFromHome(main);
        assertEquals("审核失败", text(refused, R.id.tv_examine_show));
        // The failure line shows the grade the account still holds.
        assertEquals("三级咨询师", text(refused, R.id.tv_examine_fail));
        // With one reason, the screen adds the retake-and-upload request after it.
        waitUntil(() -> text(refused, R.id.tv_examine_reason1).equals("资格证照片模糊，请重新拍照并上传"));

        click(refused, R.id.tv_reexamine);
        ExamineActivity upgrade = next(ExamineActivity.class);
        assertEquals("重新认证", text(upgrade, R.id.tv_examine));
        takePhoto(upgrade, R.id.tv_upload_idcard);
        pickFromAlbum(upgrade, R.id.tv_upload_credentials);
        chooseGrade(upgrade, "国家一级心理咨询师");
        click(upgrade, R.id.examineButton);
        // From grade three, choosing grade one is refused with a toast, and only grade two is
        // accepted.
        toast("只能升级为二级资格证");
        chooseGrade(upgrade, "国家二级心理咨询师");
        click(upgrade, R.id.examineButton);
        // The accepted resubmission opens the result with type 1 and finishes the upload screen.
        assertEquals(1, next(ExamineResultActivity.class).getIntent().getIntExtra("type", -1));
        assertTrue(upgrade.isFinishing());
        assertEquals("2", account(MOBILE).get("is_cert").getAsString());

        QualificationApi.refuse(backend, MOBILE, "身份证照片模糊", "资格证照片不清晰");
        ExamineResultActivity twoReasons = reviewFromHome(main);
        waitUntil(() -> text(twoReasons, R.id.tv_examine_reason2).equals("资格证照片不清晰，请重新拍照并上传"));
        // With two reasons, the request is added to the second reason only, and the first is shown
        // as given.
        assertEquals("身份证照片模糊", text(twoReasons, R.id.tv_examine_reason1));
    }

    @Test
    public void passedReviewLeadsOnToTariffAndSchedulingAndTheTopGradeOffersNoReexamination() {
        assertTrue(login(MOBILE, PASSWORD) instanceof MainActivity);
        ExamineResultActivity passed = passedResult(3);
        assertEquals("审核成功", text(passed, R.id.tv_examine_show));
        assertEquals("三级咨询师", text(passed, R.id.tv_examine_success));
        click(passed, R.id.rl_examine_tariff_setting);
        next(TariffSettingActivity.class);
        click(passed, R.id.rl_schedule_setting);
        next(ScheduleSettingActivity.class);
        click(passed, R.id.tv_reexamine);
        // Re-examining from a passed grade three opens the upload with level 3.
        assertEquals(3, next(ExamineActivity.class).getIntent().getIntExtra("level", -1));

        ExamineResultActivity top = passedResult(1);
        assertEquals("一级咨询师", text(top, R.id.tv_examine_success));
        // INVISIBLE keeps the button's space in the layout while hiding it at the top grade.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.tv_reexamine).getVisibility());
    }

    // ---- the user's and the other side's steps

    /** The phone's owner registers a new number from the login screen with the SMS code sent to it. */
    private static ExamineActivity register() {
        // passGuide moves from the launched app past its guide to the login screen.
        LoginActivity login = passGuide(launch());
        click(login, R.id.tv_register);
        // The register screen is built from the intent the login screen started and kept in the
        // static field, so the @After method ends it together with its SMS countdown.
        registration = Robolectric.buildActivity(RegisterActivity.class, started()).setup();
        RegisterActivity register = registration.get();
        type(register, R.id.et_register_number, NEW_MOBILE);
        click(register, R.id.iv_registerGetCode);
        // The code exists on the backend only after the screen's request arrives, so the test
        // waits for it.
        waitUntil(() -> AccountApi.smsCode(backend, NEW_MOBILE) != null);
        type(register, R.id.et_register_code, AccountApi.smsCode(backend, NEW_MOBILE));
        type(register, R.id.et_register_password, NEW_PASSWORD);
        type(register, R.id.et_again_password, NEW_PASSWORD);
        click(register, R.id.commitButton);
        ExamineActivity examine = next(ExamineActivity.class);
        assertTrue(examine.getIntent().getBooleanExtra("isFromRegister", false));
        return examine;
    }

    /** A registration that sends both pictures and binds Alipay, ending on the pending review. */
    private static void submitRegistration() throws IOException {
        ExamineActivity examine = register();
        takePhoto(examine, R.id.tv_upload_idcard);
        pickFromAlbum(examine, R.id.tv_upload_credentials);
        click(examine, R.id.examineButton);
        BindAlipayActivity bind = next(BindAlipayActivity.class);
        type(bind, R.id.et_bind_alipay, "pay@example.com");
        type(bind, R.id.et_bind_alipay_again, "pay@example.com");
        click(bind, R.id.bindButton);
        next(ExamineResultActivity.class);
    }

    /** The profile's certificate row: the album's picture is uploaded and the submit screen opens. */
    private static UploadCredentialsActivity upgradeFromProfile(MainActivity main) throws IOException {
        click(main, R.id.iv_avatar);
        UserSettingActivity profile = next(UserSettingActivity.class);
        // The test waits until the profile has loaded the account's grade before tapping the level
        // row.
        waitUntil(() -> text(profile, R.id.tv_level).equals("国家三级心理咨询师"));
        click(profile, R.id.ll_level);
        // The album is answered on the profile screen, which asked for it.
        answerAlbum(profile);
        return next(UploadCredentialsActivity.class);
    }

    /**
     * Back on the home screen (it reloads, as on every return) the consultant taps to go online; the SIP stack
     * registers, and a consultant not passed gets the review dialog, whose button opens the review's result.
     */
    private static ExamineResultActivity reviewFromHome(MainActivity main) {
        if (sip == null) {
            // The service controller is created only once per test and ended in the @After method.
            sip = Robolectric.buildService(SipService.class).create();
        }
        main.sendBroadcast(new Intent("com.gracepay.action.refresh_main"));
        // Idling the main looper lets the refresh broadcast show its loading dialog before the
        // test captures it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        click(main, R.id.changeStatus);
        // The going-online guide is dismissed when it appears, before the review dialog is
        // awaited.
        if (ShadowDialog.getLatestDialog() instanceof CustomViewpagerDialog) {
            ShadowDialog.getLatestDialog().dismiss(); // the first time's guide to going online
        }
        // Waits for a showing dialog that holds the review button, skipping any other dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_examine) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_examine).performClick();
        return next(ExamineResultActivity.class);
    }

    /** The result as the home screen's review button opens it for a passed consultant (MainActivity.toExamine). */
    private static ExamineResultActivity passedResult(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamineResultActivity.class);
        // The intent is built directly with type 2 and the given level, so no home screen or
        // backend state is needed.
        intent.putExtra("type", 2);
        intent.putExtra("level", level);
        return Robolectric.buildActivity(ExamineResultActivity.class, intent).setup().get();
    }

    private static JsonObject account(String mobile) {
        return backend.find("accounts", "mobile", mobile);
    }

    /** The next screen the app asked for, not opened (camera, album). */
    private static Intent started() {
        // A one-element array lets the polling lambda keep the intent it took. Each call consumes
        // one started activity from the shadow application's queue.
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static File picture(File file, int colour) throws IOException {
        // A solid-colour 64x40 bitmap is saved as a JPEG at quality 95, which test one later
        // decodes and checks.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Files.write(file.toPath(), jpeg.toByteArray());
        return file;
    }

    private static void chooseFrom(Activity activity, int slot, int source) {
        click(activity, slot);
        // Tapping a slot opens a source dialog, where source is R.id.camera or R.id.local.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    /** The camera writes its photo where the app asked and returns no data. */
    private static void takePhoto(Activity activity, int slot) throws IOException {
        // A null result intent matches a camera that writes to EXTRA_OUTPUT and returns no data.
        takePhoto(activity, slot, null);
    }

    private static void takePhoto(Activity activity, int slot, Intent data) throws IOException {
        chooseFrom(activity, slot, R.id.camera);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The blue photo is written to the path the app put in EXTRA_OUTPUT before the result is
        // delivered, so the app finds it there.
        picture(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), Color.BLUE);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, data);
    }

    private static void pickFromAlbum(Activity activity, int slot) throws IOException {
        chooseFrom(activity, slot, R.id.local);
        answerAlbum(activity);
    }

    /** The album returns the picked picture's Uri. */
    private static void answerAlbum(Activity activity) throws IOException {
        Intent album = started();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The same cache file is overwritten on each call with a green picture, and its file Uri
        // comes back as the result data.
        File file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), Color.GREEN);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void chooseGrade(ExamineActivity examine, String grade) {
        click(examine, R.id.rl_choose_credentials);
        // The grade list is read from the latest popup window the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_credentials);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through getView and clicked when its text matches the grade. A
            // grade that matches no row clicks nothing.
            View row = list.getAdapter().getView(i, null, list);
            if (grade.equals(((TextView) row.findViewById(R.id.tv_credentials)).getText().toString())) {
                row.performClick();
            }
        }
    }
}
