/*
 * Robolectric tests drive the settings, profile and first-review screens through their UI. They
 * check the toasts shown, the screens started and the account record the backend keeps. Each test
 * logs in through the harness, then taps, types and answers dialogs, while helpers wait for the
 * next started activity, find tag chips inside nested flow layouts, and wait for list children to
 * lay out. Some tests change the stored account or wrap a backend route before the app calls it.
 * The last test calls the separate serviceutils HTTP helpers directly and checks that their
 * requests and session errors behave as the app's own do.
 */
package com.renvovel.graceconsultant.player.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.UserModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.view.AvatarImageView;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.AccountApi;
import backend.Backend;

/** Jobs 47-60: settings, profile, first review, tariff, tags, introductions, name, schedule, avatar, password. */
public class SettingsJobsTest extends AppHarness {
    private static final String NEWCOMER = "13800000002"; // passed the qualification review, no price yet (step 0)

    private static JsonObject account(String mobile) {
        // Changes made to this object, as in the schedule and logout tests, are seen by later
        // requests, since the tests set values here before the app reads them.
        return backend.find("accounts", "mobile", mobile);
    }

    private static void press(View view) {
        view.performClick();
        // A condition that is already true makes waitUntil a single settling step after the click,
        // with no polling for a result.
        waitUntil(() -> true);
    }

    /** Clicks a view of the dialog on top. */
    private static void dialogClick(int id) {
        press(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Runs the action and waits for its toast (earlier toasts forgotten). */
    private static void expect(String toast, Runnable action) {
        // Recorded toasts are cleared first, so an earlier toast with the same text cannot satisfy
        // the check.
        ShadowToast.reset();
        action.run();
        toast(toast);
    }

    /**
     * Like next, but it returns the controller, so a test can drive the lifecycle itself or
     * deliver a result to the activity.
     */
    private static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    private static String startedClass() {
        // This takes the started intent off the queue without building the activity, so the screen
        // is never created. If nothing was started, getComponent is called on null and the test
        // fails.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static SettingActivity settings() {
        MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
        click(main, R.id.home_setting);
        return next(SettingActivity.class);
    }

    private static UserSettingActivity profile(Activity from, int row) {
        click(from, row);
        UserSettingActivity profile = next(UserSettingActivity.class);
        waitUntil(() -> !text(profile, R.id.tv_nickname).isEmpty());
        // A filled nickname shows the account data has arrived, so assertions made after this see
        // loaded values.
        return profile;
    }

    /**
     * Set by profile(), so tests can reopen the profile from the same home screen later.
     */
    private MainActivity main;

    /** Logs in and opens the profile from the home screen's avatar. */
    private UserSettingActivity profile() {
        main = (MainActivity) login(MOBILE, PASSWORD);
        return profile(main, R.id.iv_avatar);
    }

    /** Waits until the list shows n rows and returns it. */
    private static <L extends AbsListView> L rows(Activity activity, int id, int n) {
        L list = activity.findViewById(id);
        // getChildCount counts children laid out, not adapter items, so n must fit on screen at
        // once. The schedule grid needs 168, which is 24 hours times 7 days.
        waitUntil(() -> list.getChildCount() == n);
        return list;
    }

    /** The chip (clickable root of griditem_good_type) of a tag. */
    private static View chip(Activity activity, String name) {
        ListView rows = activity.findViewById(R.id.lv_good_type);
        for (int i = 0; i < rows.getChildCount(); i++) {
            XCFlowLayout flow = rows.getChildAt(i).findViewById(R.id.item_flowLayout);
            for (int j = 0; j < flow.getChildCount(); j++) {
                View chip = flow.getChildAt(j);
                // A chip's first child is a group whose own first child is the label text, and the
                // name is matched against that text.
                if (name.contentEquals(((TextView) ((ViewGroup) ((ViewGroup) chip).getChildAt(0)).getChildAt(0)).getText())) {
                    return chip;
                }
            }
        }
        // An unknown name fails the test here, instead of a null causing an error later.
        throw new AssertionError("no chip " + name);
    }

    @Test
    public void firstReviewWalksFromTheTariffToTheHomeScreen() {
        // The newcomer's login lands on the tariff screen, and its button reads as a next step
        // instead of a submit.
        TariffSettingActivity tariff = (TariffSettingActivity) login(NEWCOMER, PASSWORD);
        assertEquals("下一步", text(tariff, R.id.tv_save_tariff));
        expect("资费不能为空", () -> click(tariff, R.id.tv_save_tariff));
        // The typed 12.3 is stored as "12.30", as checked at the end.
        type(tariff, R.id.et_tariff, "12.3");
        expect("设置成功", () -> click(tariff, R.id.tv_save_tariff));

        GoodTypeActivity tags = next(GoodTypeActivity.class);
        rows(tags, R.id.lv_good_type, 3);
        press(chip(tags, "亲子教育"));
        press(chip(tags, "自我成长"));
        // Two chips are not enough for saving; the third one chosen lets the save go through.
        expect("每类至少选择一项", () -> click(tags, R.id.tv_type_save));
        press(chip(tags, "人际交往"));
        expect("个人标签修改成功", () -> click(tags, R.id.tv_type_save));

        CompileInformationActivity intro = next(CompileInformationActivity.class);
        expect("请简单介绍下自己", () -> click(intro, R.id.tv_save));
        type(intro, R.id.education_aptitudes, "应用心理学硕士");
        type(intro, R.id.life_motto, "用心倾听");
        expect("简介保存成功", () -> click(intro, R.id.tv_save));
        // Once the introduction is saved, a dialog offers a choice of display name, with the
        // nickname shown.
        RadioButton nick = ShadowDialog.getLatestDialog().findViewById(R.id.nick_name);
        assertEquals("李老师", nick.getText().toString());
        press(nick);
        expect("保存成功", () -> dialogClick(R.id.confirm));
        next(MainActivity.class);
        // Reaching the home screen finishes all three first-review screens.
        assertTrue(tariff.isFinishing() && tags.isFinishing() && intro.isFinishing());

        JsonObject saved = account(NEWCOMER);
        assertEquals("12.30", saved.get("price").getAsString());
        assertEquals("[\"12\",\"15\",\"18\"]", saved.get("advantage").toString());
        // Each filled field becomes its own line ending in a newline, and the motto gets a label
        // prefix.
        assertEquals("应用心理学硕士\n人生格言：用心倾听\n", saved.get("intro").getAsString());
        assertEquals("李老师", saved.get("nickname").getAsString());
        assertEquals("3", saved.get("step").getAsString());
        launch(); // the next start checks the token, which answers the step reached
        next(MainActivity.class);
    }

    @Test
    public void settingsMenuOpensItsScreensAndLogsOut() {
        SettingActivity settings = settings();
        // Status is set to "1" so the logout below can be seen setting it back to "0".
        account(MOBILE).addProperty("status", "1");
        profile(settings, R.id.userInformation).finish();

        click(settings, R.id.btn_logout);
        expect("退出成功", () -> dialogClick(R.id.confirm));
        next(LoginActivity.class);
        // Logging out removes the saved token from shared preferences.
        assertNull(FileUtils.getShareString("token"));
        assertTrue(settings.isFinishing());
        waitUntil(() -> "0".equals(account(MOBILE).get("status").getAsString()));
    }

    @Test
    public void customerServicePageOpensFromTheSettings() {
        SettingActivity settings = settings();
        click(settings, R.id.customerService);
        CustomerServiceActivity service = next(CustomerServiceActivity.class);
        assertTrue(service.findViewById(R.id.backImage).isShown());
        click(service, R.id.backImage);
        assertTrue(service.isFinishing());
    }

    @Test
    public void profileShowsTheAccountAndOpensEachEditor() {
        UserSettingActivity profile = profile();
        assertEquals("王老师", text(profile, R.id.tv_nickname));
        assertEquals("王倾听", text(profile, R.id.tv_realname));
        assertEquals("女", text(profile, R.id.tv_sex));
        assertEquals("13800000001", text(profile, R.id.tv_mobile));
        assertEquals("国家三级心理咨询师", text(profile, R.id.tv_level));
        assertEquals("婚姻情感、情绪管理、职场发展", text(profile, R.id.tv_advantage));
        // The two arrays run in parallel: tapping rows[i] must start screens[i]. startedClass
        // takes each intent without creating the screen, so the profile stays in front for the
        // next tap.
        int[] rows = {R.id.ll_avatar, R.id.ll_advantage, R.id.ll_intro, R.id.ll_password, R.id.ll_template};
        Class<?>[] screens = {ModifyAvatarActivity.class, GoodTypeActivity.class, CustomUserInformationActivity.class,
                ModifyPasswordActivity.class, TemplateActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(profile, rows[i]);
            assertEquals(screens[i].getName(), startedClass());
        }
        assertTrue(profile.isFinishing()); // the template editor opens a new profile when it saves
        click(profile, R.id.ll_level); // a certificate for the next level: a picture is picked first
        // The level row starts a content picker instead of one of the app's screens.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aPriceChangedIsShownOnReopening() {
        SettingActivity settings = settings();
        click(settings, R.id.tariffSetting);
        TariffSettingActivity tariff = next(TariffSettingActivity.class);
        EditText price = tariff.findViewById(R.id.et_tariff);
        // There are two fund projects, and the account starts out joined to the first.
        ListView projects = rows(tariff, R.id.lv_fund_project, 2);
        assertEquals("提交", text(tariff, R.id.tv_save_tariff));
        // The current price is shown as the hint, not as text in the field.
        assertEquals("10.00", price.getHint().toString());
        assertTrue(((CheckBox) projects.getChildAt(0).findViewById(R.id.fund_project_join)).isChecked());

        // Typing 150 is cut down to 100 and a toast appears.
        expect("倾听价格最多不能超过100元/分钟", () -> type(tariff, R.id.et_tariff, "150"));
        assertEquals("100", price.getText().toString());
        type(tariff, R.id.et_tariff, "0.5");
        // 0.5 can be typed but is refused on save.
        expect("价格不得小于1元", () -> click(tariff, R.id.tv_save_tariff));
        type(tariff, R.id.et_tariff, "12.3");
        // Project 1 is joined, while project 0 is left and then joined again, so both show as
        // joined on reopening.
        press(projects.getChildAt(1).findViewById(R.id.fund_project_join));
        press(projects.getChildAt(0).findViewById(R.id.fund_project_join)); // left, then joined again
        press(projects.getChildAt(0).findViewById(R.id.fund_project_join));
        View sw = tariff.findViewById(R.id.sw); // the AppleSwitch, tapped off
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point act as one tap on the switch, which turns it off;
            // the saved choose value becomes "0".
            sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        click(tariff, R.id.backImage);
        AlertDialog unsaved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您对资费设置的修改还未提交，是否继续返回？", shadowOf(unsaved).getMessage().toString());
        // The negative button closes the question and keeps the screen open, as the save that
        // follows shows.
        press(unsaved.getButton(DialogInterface.BUTTON_NEGATIVE));
        List<String> prices = Collections.synchronizedList(new ArrayList<>());
        // Installing null hands back the current handler. The wrapper below then records each
        // price and passes the request on, so the app still gets the normal answer.
        Backend.Route charges = backend.route("/v2/config/set-charges", null);
        backend.route("/v2/config/set-charges", request -> {
            prices.add(request.param("price"));
            return charges.handle(request);
        });
        try {
            expect("设置成功", () -> click(tariff, R.id.tv_save_tariff));
        } finally {
            backend.route("/v2/config/set-charges", charges);
        }
        // Exactly one request was sent, and it carried the typed text, not the "12.30" form.
        assertEquals(List.of("12.3"), prices);
        assertTrue(tariff.isFinishing());
        assertEquals("0", account(MOBILE).get("choose").getAsString());

        click(settings, R.id.tariffSetting);
        TariffSettingActivity reopened = next(TariffSettingActivity.class);
        ListView joined = rows(reopened, R.id.lv_fund_project, 2);
        assertEquals("12.30", ((EditText) reopened.findViewById(R.id.et_tariff)).getHint().toString());
        assertTrue(((CheckBox) joined.getChildAt(1).findViewById(R.id.fund_project_join)).isChecked());
        assertTrue(((CheckBox) joined.getChildAt(0).findViewById(R.id.fund_project_join)).isChecked());
    }

    @Test
    public void fundProjectDetailOpensFromItsTariffRow() {
        click(settings(), R.id.tariffSetting);
        TariffSettingActivity tariff = next(TariffSettingActivity.class);
        // The more link on the second project's row opens that project's detail.
        press(rows(tariff, R.id.lv_fund_project, 2).getChildAt(1).findViewById(R.id.tv_project_more));
        FundProjectActivity project = next(FundProjectActivity.class);
        waitUntil(() -> "青少年陪伴计划".equals(text(project, R.id.tv_project_name)));
        assertEquals("3,000.00", text(project, R.id.tv_project_money));
        assertEquals("2024/04/01", text(project, R.id.tv_project_begin));
        assertEquals("2026/03/31", text(project, R.id.tv_project_end));
        assertEquals("每季度", text(project, R.id.tv_project_cycle));
        assertEquals("陪伴留守青少年成长", text(project, R.id.tv_project_intro));
    }

    @Test
    public void tagsBeyondTheLimitAreRefusedAndTheChoiceIsSaved() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_advantage);
        GoodTypeActivity tags = next(GoodTypeActivity.class);
        rows(tags, R.id.lv_good_type, 3);
        // A hint of "1" on a chip's label marks it as chosen.
        assertEquals("1", ((TextView) ((ViewGroup) ((ViewGroup) chip(tags, "婚姻情感")).getChildAt(0)).getChildAt(0)).getHint());
        // The account already has three tags; these three make six, so the seventh is refused with
        // the limit toast.
        for (String name : new String[]{"亲子教育", "家庭关系", "自我成长"}) {
            press(chip(tags, name));
        }
        expect("最多选择6项", () -> press(chip(tags, "压力释放")));
        // Dropping this tag leaves five. On reopening, the tags kept come first, then those added
        // in the order they were tapped.
        press(chip(tags, "婚姻情感"));
        expect("个人标签修改成功", () -> click(tags, R.id.tv_type_save));
        assertTrue(tags.isFinishing());
        UserSettingActivity reopened = profile(main, R.id.iv_avatar);
        assertEquals("情绪管理、职场发展、亲子教育、家庭关系、自我成长", text(reopened, R.id.tv_advantage));
    }

    @Test
    public void structuredIntroductionWithItsExampleReplacesTheIntroduction() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_intro);
        // The controller is kept so that the form's result can be handed to this screen by hand.
        ActivityController<CustomUserInformationActivity> custom = nextController(CustomUserInformationActivity.class);
        click(custom.get(), R.id.tv_template);
        CompileInformationActivity form = next(CompileInformationActivity.class);
        assertEquals(View.GONE, form.findViewById(R.id.tv_preview).getVisibility());
        click(form, R.id.refer_example);
        ReferExampleActivity example = next(ReferExampleActivity.class);
        click(example, R.id.backImage);
        assertTrue(example.isFinishing());

        expect("至少填写一项", () -> click(form, R.id.tv_save));
        type(form, R.id.field_training, "情绪管理");
        click(form, R.id.tv_save);
        expect("简介保存成功", () -> dialogClick(R.id.confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // receiveResult finds the pending request by the intent the form was started with, and
        // delivers RESULT_OK to the screen, which then finishes.
        shadowOf(custom.get()).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        assertTrue(custom.get().isFinishing());
        // Only the field that was filled is saved, with its label and a newline.
        assertEquals("擅长领域：情绪管理\n", account(MOBILE).get("intro").getAsString());
    }

    @Test
    public void freeTextIntroductionIsShownOnReopening() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_intro);
        CustomUserInformationActivity custom = next(CustomUserInformationActivity.class);
        assertEquals(account(MOBILE).get("intro").getAsString(), text(custom, R.id.cet_intro));
        // Text made only of spaces counts as empty.
        type(custom, R.id.cet_intro, "  ");
        expect("个人简介不能为空", () -> click(custom, R.id.tv_intro_save));
        type(custom, R.id.cet_intro, "十年婚恋咨询经验");
        // The counter reads the 8 characters typed out of the 320 allowed.
        assertEquals("8/320", text(custom, R.id.tv_info_num));
        click(custom, R.id.tv_intro_save);
        expect("简介保存成功", () -> dialogClick(R.id.confirm));
        assertTrue(custom.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        UserSettingActivity reopened = profile(main, R.id.iv_avatar);
        assertEquals("十年婚恋咨询经验", text(reopened, R.id.tv_intro));
    }

    @Test
    public void templateEditorSavesAndReopensTheProfile() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_template);
        TemplateActivity template = next(TemplateActivity.class);
        assertEquals(account(MOBILE).get("intro").getAsString(), text(template, R.id.introduction_edittext));
        type(template, R.id.introduction_edittext, "");
        expect("个人简介不能为空", () -> click(template, R.id.save));
        type(template, R.id.introduction_edittext, "擅长亲子沟通");
        // The counter shows the 6 characters typed.
        assertEquals("6", text(template, R.id.text_number));
        click(template, R.id.save);
        expect("简介保存成功", () -> dialogClick(R.id.confirm));
        // Saving opens a fresh profile, which must show the new introduction.
        UserSettingActivity reopened = next(UserSettingActivity.class);
        waitUntil(() -> "擅长亲子沟通".equals(text(reopened, R.id.tv_intro)));
        assertTrue(template.isFinishing());
    }

    @Test
    public void displayNameChosenInTheProfile() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_current_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The nickname option is checked at the start, and the real-name option shows the real
        // name.
        assertTrue(((RadioButton) dialog.findViewById(R.id.nick_name)).isChecked());
        assertEquals("王倾听", ((RadioButton) dialog.findViewById(R.id.real_name)).getText().toString());
        press(dialog.findViewById(R.id.real_name));
        expect("保存成功", () -> dialogClick(R.id.confirm));
        // Choosing the real name makes it the name shown and stored as the nickname.
        waitUntil(() -> "王倾听".equals(text(profile, R.id.tv_nickname)));
        assertEquals("王倾听", account(MOBILE).get("nickname").getAsString());
    }

    @Test
    public void scheduleSetForTwoHoursIsReadBack() {
        SettingActivity settings = settings();
        click(settings, R.id.scheduleSetting);
        ScheduleSettingActivity schedule = next(ScheduleSettingActivity.class);
        // The grid holds 24 rows of 7 cells, 168 in all, and every cell must be laid out before
        // one is tapped.
        AbsListView cells = rows(schedule, R.id.gv_schedule, 168);
        // Wednesday (day 2) 9:00 and 10:00: position hour * 7 + day
        press(cells.getChildAt(9 * 7 + 2));
        press(cells.getChildAt(10 * 7 + 2));
        click(schedule, R.id.backImage);
        AlertDialog unsaved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您对倾听日程的修改还未提交，是否继续返回？", shadowOf(unsaved).getMessage().toString());
        press(unsaved.getButton(DialogInterface.BUTTON_NEGATIVE));
        expect("日程设置成功", () -> click(schedule, R.id.commitButton));
        assertTrue(schedule.isFinishing());

        // The keys are written as "a", then the day, "-", then the hour.
        Set<String> two = new HashSet<>(List.of("a2-9", "a2-10"));
        // the prefs OnlineService reads, and the timing login answers
        assertEquals(two, RuntimeEnvironment.getApplication().getSharedPreferences("schedule", Context.MODE_PRIVATE).getStringSet("dateSet", null));
        assertEquals(two, account(MOBILE).getAsJsonObject("timing").keySet());
        click(settings, R.id.scheduleSetting);
        ScheduleSettingActivity reopened = next(ScheduleSettingActivity.class);
        AbsListView shown = rows(reopened, R.id.gv_schedule, 168);
        List<Integer> checked = new ArrayList<>();
        for (int p = 0; p < 168; p++) {
            if ("1".contentEquals(((TextView) shown.getChildAt(p).findViewById(R.id.tv_schedule)).getHint())) {
                checked.add(p);
            }
        }
        // 9 * 7 + 2 = 65 and 10 * 7 + 2 = 72, which are the only cells with hint "1" on reopening.
        assertEquals(List.of(65, 72), checked);
    }

    @Test
    public void aSavedHourTappedOffStaysOffWhenTheGridLaysOutAgain() {
        // a0-0 is cell 0 * 7 + 0 = 0, and a1-0 is cell 1.
        account(MOBILE).add("timing", JsonParser.parseString("{'a0-0': '1', 'a1-0': '1'}")); // saved earlier, read at login
        SettingActivity settings = settings();
        click(settings, R.id.scheduleSetting);
        ScheduleSettingActivity schedule = next(ScheduleSettingActivity.class);
        AbsListView cells = rows(schedule, R.id.gv_schedule, 168);
        press(cells.getChildAt(0)); // Monday 0:00 off
        // A fresh layout makes the grid bind its cells again, and the tapped-off hour must stay
        // "0" afterwards.
        cells.requestLayout();
        waitUntil(() -> !cells.isLayoutRequested());
        assertEquals("0", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_schedule)).getHint().toString());
        expect("日程设置成功", () -> click(schedule, R.id.commitButton));
        // Only the hour still on is saved.
        assertEquals(Set.of("a1-0"), account(MOBILE).getAsJsonObject("timing").keySet());
    }

    @Test
    public void avatarChosenFromThePresetsForTheSex() {
        UserSettingActivity profile = profile();
        click(profile, R.id.ll_avatar);
        ModifyAvatarActivity avatar = next(ModifyAvatarActivity.class);
        // Six presets are offered, and cell 0 is marked as the avatar in use.
        AbsListView cells = rows(avatar, R.id.gv_avatar, 6);
        AvatarImageView current = cells.getChildAt(0).findViewById(R.id.iv_gv_avatar);
        assertTrue(current.getClick());
        press(cells.getChildAt(0));
        // Tapping the preset already in use does not count as a choice, so saving is refused.
        expect("您还没有选择头像", () -> click(avatar, R.id.tv_avatar_save));
        press(cells.getChildAt(2));
        expect("头像修改成功", () -> click(avatar, R.id.tv_avatar_save));
        assertTrue(avatar.isFinishing());
        assertEquals("https://cdn.pictures.example//avatar/f3_bg.png", account(MOBILE).get("avatar").getAsString());

        UserSettingActivity reopened = profile(main, R.id.iv_avatar);
        click(reopened, R.id.ll_avatar);
        AbsListView again = rows(next(ModifyAvatarActivity.class), R.id.gv_avatar, 6);
        // On reopening, preset 2 is marked and preset 0 is not.
        assertFalse(((AvatarImageView) again.getChildAt(0).findViewById(R.id.iv_gv_avatar)).getClick());
        assertTrue(((AvatarImageView) again.getChildAt(2).findViewById(R.id.iv_gv_avatar)).getClick());
    }

    @Test
    public void passwordResetBySmsThenOnlyTheNewPasswordLogsIn() {
        MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
        click(main, R.id.iv_avatar);
        ActivityController<UserSettingActivity> profile = nextController(UserSettingActivity.class);
        waitUntil(() -> !text(profile.get(), R.id.tv_nickname).isEmpty());
        click(profile.get(), R.id.ll_password);
        // The profile is paused by hand, as if covered by the next screen. Resuming it later lets
        // it find that the session has ended.
        profile.pause();
        ModifyPasswordActivity reset = next(ModifyPasswordActivity.class);
        // Only the first three and last four digits of the mobile number are shown.
        assertEquals("138****0001", text(reset, R.id.phone_num));
        expect("验证码非空", () -> click(reset, R.id.btn_modify_password));
        expect("验证码发送成功", () -> click(reset, R.id.registerGetCode));
        String code = AccountApi.smsCode(backend, MOBILE);
        type(reset, R.id.et_security_code, code);
        type(reset, R.id.et_new_password, "short1");
        expect("新密码格式不正确，请输入8-16位数字或字母", () -> click(reset, R.id.btn_modify_password));
        type(reset, R.id.et_new_password, "newpass2024");
        type(reset, R.id.et_confirm_password, "newpass2025");
        expect("新密码和确认密码不一致", () -> click(reset, R.id.btn_modify_password));
        type(reset, R.id.et_confirm_password, "newpass2024");
        // This picks a code that surely differs from the real one.
        type(reset, R.id.et_security_code, code.equals("000000") ? "111111" : "000000");
        expect("验证码错误", () -> click(reset, R.id.btn_modify_password));
        type(reset, R.id.et_security_code, code);
        expect("密码修改成功", () -> click(reset, R.id.btn_modify_password));
        assertTrue(reset.isFinishing());

        // back on the profile, the old session has ended: the login screen
        profile.resume();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_login_username, MOBILE);
        type(login, R.id.et_login_password, PASSWORD);
        // The old password is refused once the reset has gone through.
        expect("密码错误", () -> click(login, R.id.loginButton));
        type(login, R.id.et_login_password, "newpass2024");
        click(login, R.id.loginButton);
        next(MainActivity.class);
    }

    @Test
    public void serviceUtilsSendThroughTheAppsHttpPackage() {
        login(MOBILE, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        // The serviceutils helpers read the same saved token as the app.
        String token = com.normetix.serviceutils.FileUtils.getShareString("token", app);
        assertEquals(account(MOBILE).get("token").getAsString(), token);
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        // The GET is answered with the profile, and the handler records its nickname.
        com.normetix.serviceutils.HttpUtil.httpGet(app, "https://api.consult.example/v2/config/setting-view?access-token=" + token, null,
                new com.normetix.serviceutils.ResHandler<UserModule>() {
                    @Override
                    public void success(UserModule data) {
                        got.add(data.getData().getNickname().getValue());
                    }
                });
        Map<String, Object> timing = new HashMap<>();
        timing.put("timing", Collections.singletonMap("a4-20", "1"));
        // The posted timing map replaces the stored hours, as the check below shows.
        com.normetix.serviceutils.HttpUtil.http2(app, "https://api.example/v1/config/set-timing?access-token=" + token, timing,
                new com.normetix.serviceutils.ResHandler<PostModule>() {
                    @Override
                    public void success(PostModule data) {
                        got.add(data.getData());
                    }
                });
        // Both answers arrive through callbacks, so they are collected in a synchronized list and
        // the test waits until there are two.
        waitUntil(() -> got.size() == 2);
        assertTrue(got.contains("王老师") && got.contains("1"));
        assertEquals(Set.of("a4-20"), account(MOBILE).getAsJsonObject("timing").keySet());
        // A stale token makes the helpers show the login-again toast, even with a handler that
        // overrides nothing.
        expect("此账号在其他手机上登录过,请重新登录!", () -> com.normetix.serviceutils.HttpUtil.httpGet(app,
                "https://api.consult.example/v2/config/setting-view?access-token=stale", null, new com.normetix.serviceutils.ResHandler<UserModule>()));
    }
}
