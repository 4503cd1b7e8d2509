/*
 * Robolectric tests drive the consultation records list, report writing, report preview and client
 * warning screens against the harness's in-process backend. Each test seeds rows with
 * RecordApi.pastRecord and then edits the records and clients JSON through record and
 * backend.find. Each test makes assertions both on what the screens show and on what reached those
 * tables. answer overrides a backend path for a few requests and then falls back to the earlier
 * handler; the routes map keeps the first handler seen per path so restoreRoutes can reinstall it
 * after each test. bindSipStack runs before each test, so binds to SipService reach the sip
 * service's binder.
 */
package com.renvovel.graceconsultant.player.consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovel.graceconsultant.player.CallingActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.OnlineHarness;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.EarlyWarningDialog;
import com.normetix.service.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.HomeApi;
import backend.RecordApi;
import backend.Reply;
import backend.Request;

/** Jobs 16-20: consultation records, writing, viewing and previewing a report, warnings about a client. */
public class RecordJobsTest extends OnlineHarness {
    /**
     * Long enough to pass the report's minimum-length check that rejects the short text in the
     * call test, and later compared verbatim against the stored record content, the preview and
     * the read-only report.
     */
    private static final String SUGGESTION = "建议多与家人沟通，保持规律作息。";
    /**
     * Expected back unchanged as the record's description field once a report is submitted.
     */
    private static final String DESCRIPTION = "来电者近期工作压力大，睡眠不好。";

    /** Binds CallingActivity to the SIP stack (OnlineHarness's default binding answers OnlineService's binder to every bind). */
    @Before
    public void bindSipStack() {
        // The explicit component lets bind.getComponent() name SipService, so only binds with this
        // intent get the sip binder instead of the harness default.
        Intent bind = new Intent(app, SipService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), sip.get().onBind(bind));
    }

    /** Unix seconds of the hour h, d days ago. */
    private static long day(int d, int h) {
        // Calendar is lenient by default, so a day-of-month below 1 rolls back into the previous
        // month, e.g. d=3 on the 2nd gives -1, the second-to-last day of that month.
        Calendar c = Calendar.getInstance();
        // The six-argument set uses hour of day and zeroes minutes and seconds but leaves the
        // milliseconds from getInstance; the division below drops them.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) - d, h, 0, 0);
        // Example: day(0, 10) is today at 10:00:00 local time in Unix seconds.
        return c.getTimeInMillis() / 1000;
    }

    private static String date(int d) {
        // %tF takes milliseconds and prints yyyy-MM-dd in the default zone; noon keeps the date on
        // the day d days back, matching the list's section headers.
        return String.format("%tF", day(d, 12) * 1000);
    }

    private static String past(String userId, long at, int duration, String paid) {
        // Records a past call for the consultant logged in under MOBILE and returns the new
        // record's id, which record() and the assertions use.
        return RecordApi.pastRecord(backend, MOBILE, userId, at, duration, paid);
    }

    /**
     * Path to the handler in place before this test first overrode it; JUnit builds a new instance
     * per test, so the map starts empty each time.
     */
    private final Map<String, Backend.Route> routes = new HashMap<>();

    /** The path's next requests get these replies in turn, later ones the server's own; returns the requests as they come. */
    private List<Request> answer(String path, Reply... replies) {
        // The handler this returns serves as the fallback for requests beyond the given replies.
        Backend.Route route = backend.route(path, null);
        // putIfAbsent keeps the handler from before the first override, so calling answer twice on
        // one path still restores the original after the test.
        routes.putIfAbsent(path, route);
        // A copy-on-write list lets the test read the requests while the route handler appends to
        // them.
        List<Request> requests = new CopyOnWriteArrayList<>();
        backend.route(path, request -> {
            requests.add(request);
            // With two replies, request 1 gets replies[0], request 2 gets replies[1], and request
            // 3 onward goes to the earlier handler, e.g. the third page request in the failed-page
            // test gets real data.
            return requests.size() <= replies.length ? replies[requests.size() - 1] : route.handle(request);
        });
        return requests;
    }

    @After
    public void restoreRoutes() {
        // Without this, an override would carry into the next test through the shared static
        // backend.
        routes.forEach(backend::route);
    }

    private static JsonObject record(String id) {
        // Tests add properties to the returned object to change what the backend holds for that
        // record before a screen loads it.
        return backend.find("records", "record_id", id);
    }

    private static String t(View root, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the screen the app started last, keeping its controller. */
    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // setup() runs create, start and resume; callers keep the controller so they can later
        // pause, stop and destroy the screen before checking the server status.
        Intent intent = started(type);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private ConsultantActivity records(MainActivity main) {
        click(main, R.id.home_consultantcount);
        ConsultantActivity list = next(ConsultantActivity.class);
        // Either condition ends the wait, so the helper serves both a filled list and one that
        // shows the empty layout.
        waitUntil(() -> ((ListView) list.findViewById(R.id.lv_consultant)).getAdapter() != null
                || list.findViewById(R.id.ll_consultant_empty).isShown());
        return list;
    }

    /** The list's rows as shown: "# date" for a section header, else name, time, duration, payment, report button, "!" for a warning. */
    private static List<String> rows(ConsultantActivity list) {
        ListView lv = list.findViewById(R.id.lv_consultant);
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Footer views are left out of the count, so only section headers and record rows are
        // read.
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            // A new view is built for each position with no view to reuse, so rows that are off
            // screen are read too.
            View row = adapter.getView(i, null, lv);
            // Example header row: "# " + date(0); a record row joins the five texts with spaces
            // and ends in " !" when the warning icon is visible.
            rows.add(row.findViewById(R.id.tv_alpha) != null ? "# " + t(row, R.id.tv_alpha)
                    : t(row, R.id.tv_consultant_name) + " " + t(row, R.id.tv_consultant_time) + " " + t(row, R.id.tv_consultant_totaltime)
                    + " " + t(row, R.id.tv_consultant_type) + " " + t(row, R.id.look_report)
                    + (row.findViewById(R.id.early_warning).getVisibility() == View.VISIBLE ? " !" : ""));
        }
        return rows;
    }

    /** Taps a view of the row at this position, as shown. */
    private static void tapRow(ConsultantActivity list, int position, int id) {
        ListView lv = list.findViewById(R.id.lv_consultant);
        // The click goes to a view built just for this call, which only works because the adapter
        // attaches its click handling to the views it builds.
        lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
    }

    private static void filter(ConsultantActivity list, int row) {
        // Opens the filter menu, waits 500, taps the option with the given id, then waits again so
        // the choice's reload can start.
        click(list, R.id.consultantcount_select);
        advance(500);
        click(list, row);
        advance(500);
    }

    /** A pull down on the list, as a finger does it. */
    private static void pull(ConsultantActivity list) {
        SwipeRefreshLayout srl = list.findViewById(R.id.srl_consultant);
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp; the down event starts at y=10.
        srl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Sixty moves of 20 pixels each take the finger to y=1200, far past the distance that
        // starts a refresh.
        for (int y = 20; y <= 1200; y += 20) {
            srl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Only the refreshing state is set by the gesture; the listener call below stands in for
        // the animation's end.
        assertTrue(srl.isRefreshing());
        // the library tells the list at the end of its spinner animation, which needs real drawing: told here
        try {
            // Reads the support library's private mListener field, i.e. the listener the records
            // screen registered.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of skipping the refresh.
            throw new AssertionError(e);
        }
    }

    private static void addTag(Activity report, String tag) {
        // Opens the add-tag input, types the tag into it, and confirms it with the send button.
        click(report, R.id.btn_add_type);
        type(report, R.id.et, tag);
        click(report, R.id.send_problem);
    }

    private static List<String> tags(Activity report, int flow) {
        ViewGroup flowLayout = report.findViewById(flow);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            // Children without a tv view, such as the add button, are skipped.
            View tv = flowLayout.getChildAt(i).findViewById(R.id.tv);
            if (tv != null) {
                // " x" marks a tag whose second child, its delete control, is shown, e.g. "焦虑 x"
                // on the report being written.
                tags.add(((TextView) tv).getText() + (((ViewGroup) flowLayout.getChildAt(i)).getChildAt(1).isShown() ? " x" : ""));
            }
        }
        return tags;
    }

    private static void submit(Activity report, String expectedToast) {
        // Each submission is expected to produce exactly the given toast, so the validation order
        // can be checked one rule at a time.
        click(report, R.id.btn_show_report);
        toast(expectedToast);
    }

    private static void confirm() {
        // Needs a dialog with a confirm button to be the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** The client calls (over the SIP stand-in), the consultant may answer and flag the client, the client hangs up. */
    private void call(String userId, boolean answer, boolean flag) {
        // The backend registers the incoming call and hands back the voip value that the SIP
        // service command carries.
        String voip = HomeApi.call(backend, userId, MOBILE);
        // Start id 2 for the incoming call; the hangup below uses start id 3.
        sip.withIntent(new Intent().putExtra("incoming_call", voip)).startCommand(0, 2);
        CallingActivity call = next(CallingActivity.class);
        CheckBox box = call.findViewById(R.id.early_warning_checkbox);
        // The warning checkbox appears only once the call screen is ready, so answering and
        // flagging wait for it.
        waitUntil(() -> box.getVisibility() == View.VISIBLE);
        if (answer) {
            click(call, R.id.getCall);
        }
        // Flagging is confirmed by its toast before the hangup, so the client's warning is set
        // before any later screen loads.
        if (flag) {
            click(call, R.id.early_warning_checkbox);
            toast("预警设置成功");
        }
        // A remote hangup ends the call whether or not it was answered.
        sip.withIntent(new Intent().putExtra("remote_hangup", -1)).startCommand(0, 3);
    }

    @Test
    public void recordsComeInDateSectionsAndTheNextPageOnScrolling() {
        // Thirteen records are seeded: two today, six yesterday for client 2002 and five three
        // days ago; only the first ten fill the first page.
        String[] ids = new String[13];
        ids[0] = past("2001", day(0, 10), 45, null);
        ids[1] = past("2003", day(0, 9), 10, "10.00");
        for (int i = 2; i < 8; i++) {
            // Hours 18 down to 13, so ids[2] is yesterday at 18:00.
            ids[i] = past("2002", day(1, 20 - i), 75, null);
        }
        for (int i = 8; i < 13; i++) {
            // Hours 12 down to 8; the first page ends at 11:00 and the second holds 10:00, 09:00
            // and 08:00.
            ids[i] = past("2001", day(3, 20 - i), 600, null);
        }
        // Belongs to another mobile, so it must not appear on this consultant's list.
        RecordApi.pastRecord(backend, "13800000002", "2001", day(0, 11), 30, null); // another consultant's
        // is_suggest "1" turns ids[2]'s button label into the view-report one, seen in the fifth
        // row.
        record(ids[2]).addProperty("is_suggest", "1");
        // warning "2" puts the " !" marker on ids[1]'s row.
        record(ids[1]).addProperty("warning", "2");
        ConsultantActivity list = records(home());

        List<String> rows = rows(list);
        // Three headers plus ten records: today 2, yesterday 6, three days ago 2.
        assertEquals(13, rows.size());
        assertEquals(Arrays.asList("# " + date(0), "小雨 10:00 倾听时长1分钟 未付款 填写报告", "13900002003 09:00 倾听时长10秒 付款10.00元 填写报告 !",
                "# " + date(1), "阿杰 18:00 倾听时长1分钟 未付款 查看报告"), rows.subList(0, 5));
        assertEquals("# " + date(3), rows.get(10));
        assertEquals("小雨 11:00 倾听时长10分钟 未付款 填写报告", rows.get(12));
        // The loading footer is still visible because more records wait on the next page.
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());

        ListView lv = list.findViewById(R.id.lv_consultant);
        // Scrolling to the last row asks for page two.
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitUntil(() -> {
            advance(100);
            return rows(list).size() > 13;
        });
        rows = rows(list);
        // The three new records follow rows 11 and 12 under the same header, so 13 + 3 = 16.
        assertEquals(16, rows.size()); // the second page goes on in the same date section
        assertEquals("小雨 08:00 倾听时长10分钟 未付款 填写报告", rows.get(15));
        // With all records loaded, loading hides and the no-more-content footer shows.
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void aFailedOrRefusedPageIsAskedAgainWithItsDateSections() {
        // Ten records today fill page one exactly; the two older ones need page two.
        for (int i = 0; i < 10; i++) {
            past("2001", day(0, 20 - i), 300, null);
        }
        past("2002", day(1, 9), 300, null);
        past("2002", day(2, 9), 300, null);
        ConsultantActivity list = records(home());
        // One header plus ten records.
        assertEquals(11, rows(list).size());
        // Page-two requests get an HTTP 500 first, then a refusal with code 1, then the real
        // server reply.
        List<Request> pages = answer("/v1/usercenter/log-sheet", Reply.status(500, 500, "服务器错误"), Reply.fail(1, "请稍后再试"));
        View loading = list.findViewById(R.id.loading);
        View loadMore = list.findViewById(R.id.load_more);
        ListView lv = list.findViewById(R.id.lv_consultant);
        // The first page-two request hits the 500 reply, after which the load-more button appears.
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitUntil(() -> {
            advance(100);
            return loadMore.getVisibility() == View.VISIBLE;
        });
        // The second request gets the coded refusal.
        click(list, R.id.load_more); // refused with a code: the button comes back
        waitUntil(() -> loading.getVisibility() == View.GONE && loadMore.getVisibility() == View.VISIBLE);
        // The third request reaches the real handler.
        click(list, R.id.load_more);
        waitUntil(() -> rows(list).size() > 11);
        assertEquals(Arrays.asList("# " + date(1), "阿杰 09:00 倾听时长5分钟 未付款 填写报告", "# " + date(2), "阿杰 09:00 倾听时长5分钟 未付款 填写报告"),
                rows(list).subList(11, 15));
        // Every attempt asked for page 2, so a failed or refused page does not move the page
        // counter on.
        assertEquals(Arrays.asList("2", "2", "2"), Arrays.asList(pages.get(0).param("page"), pages.get(1).param("page"), pages.get(2).param("page")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noContent).getVisibility());

        // A new override for the refresh, again a 500 then a refusal.
        answer("/v1/usercenter/log-sheet", Reply.status(500, 500, "服务器错误"), Reply.fail(1, "请稍后再试"));
        pull(list);
        waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.srl_consultant)).isRefreshing());
        // The first pull got the 500 and ended refreshing; this second pull gets the refusal.
        pull(list); // refused with a code: the empty view
        waitUntil(() -> list.findViewById(R.id.ll_consultant_empty).isShown());
    }

    @Test
    public void filtersWarningDialogAndPullToRefresh() {
        // Three records: unpaid today at 10:00, paid and warned today at 09:00, paid and reported
        // yesterday.
        String unpaid = past("2001", day(0, 10), 300, null);
        String warned = past("2002", day(0, 9), 300, "30.00");
        String reported = past("2001", day(1, 9), 300, "30.00");
        record(reported).addProperty("is_suggest", "1");
        JsonObject w = record(warned);
        w.addProperty("warning", "2");
        // Two tags joined by ";", which the dialog shows as two separate tags.
        w.addProperty("warning_tag", "自杀倾向;严重抑郁");
        w.addProperty("warning_description", "多次提到轻生");
        ConsultantActivity list = records(home());
        // Two headers plus three records, all on one page, so loading is gone.
        assertEquals(5, rows(list).size());
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());

        // Row 2 is the warned record at 09:00 today.
        tapRow(list, 2, R.id.early_warning);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EarlyWarningDialog && dialog.isShowing());
        assertEquals("多次提到轻生", t(dialog.getWindow().getDecorView(), R.id.content));
        ViewGroup tags = dialog.findViewById(R.id.xcFlowlayout);
        // The ";"-separated tag string yields two tag views, "严重抑郁" second.
        assertEquals(2, tags.getChildCount());
        assertEquals("严重抑郁", t(tags.getChildAt(1), R.id.tv));
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // Filtering for records without a report drops yesterday's reported one, leaving a header
        // and both of today's records.
        filter(list, R.id.ll_not_report);
        assertEquals("未生成报告", text(list, R.id.tv_consultantcount_select));
        waitUntil(() -> rows(list).size() == 3);
        assertEquals("阿杰 09:00 倾听时长5分钟 付款30.00元 填写报告 !", rows(list).get(2));

        // Filtering for unpaid records leaves only the 10:00 record under its header.
        filter(list, R.id.ll_not_pay);
        assertEquals("未付款", text(list, R.id.tv_consultantcount_select));
        waitUntil(() -> rows(list).size() == 2);
        assertEquals("小雨 10:00 倾听时长5分钟 未付款 填写报告", rows(list).get(1));

        // the client pays meanwhile: a pull shows the list as it is now, with the filter kept
        record(unpaid).addProperty("paid_status", "50.00元");
        // The refresh uses the current filter, so the empty layout shows instead of the old row.
        pull(list);
        waitUntil(() -> list.findViewById(R.id.ll_consultant_empty).isShown());
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.srl_consultant)).isRefreshing());
    }

    @Test
    public void reportAfterACallIsCheckedAndSubmitted() {
        MainActivity main = home();
        goOnline(main);
        // An answered, unflagged call leads to the report screen.
        call("2001", true, false);
        ActivityController<GenerateReportActivity> controller = open(GenerateReportActivity.class);
        GenerateReportActivity report = controller.get();
        String recordId = report.getIntent().getStringExtra("record_id");
        // Waits for the record to load; a call made just now has nothing paid.
        waitUntil(() -> text(report, R.id.tv_generate_type).equals("已付0元"));
        assertEquals("小雨", text(report, R.id.tv_generate_name));
        assertEquals("26岁", text(report, R.id.tv_generate_age));
        assertEquals("1次", text(report, R.id.tv_report_total));
        assertEquals("接听时间：" + date(0), text(report, R.id.listening_time));
        assertEquals("设置", text(report, R.id.set_earlying_warining));

        type(report, R.id.et_report, "太短了");
        // Validation order: suggestion length, then tags, then level, then description.
        submit(report, "倾听建议不能少于10个字");
        type(report, R.id.et_report, SUGGESTION);
        submit(report, "请填写问题类型");
        addTag(report, "焦虑");
        // The same tag twice is rejected with a toast and not added.
        addTag(report, "焦虑");
        toast("问题类型不能重复,请修改");
        addTag(report, "失眠");
        // Only the two distinct tags are kept, each with its delete control shown.
        assertEquals(Arrays.asList("焦虑 x", "失眠 x"), tags(report, R.id.flowLayout));
        // No level radio button is checked yet.
        submit(report, "请选择问题程度");
        ((RadioButton) report.findViewById(R.id.radio2)).setChecked(true);
        submit(report, "请填写倾听描述");
        type(report, R.id.et_view_describe, DESCRIPTION);
        // All four checks pass now, so the report is sent and the screen finishes with RESULT_OK.
        submit(report, "报告提交成功");
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        JsonObject record = record(recordId);
        assertEquals(SUGGESTION, record.get("content").getAsString());
        assertEquals(DESCRIPTION, record.get("description").getAsString());
        // The tags are stored as a JSON array in the order they were added.
        assertEquals("[\"焦虑\",\"失眠\"]", record.get("type").toString());
        // The chosen radio2 level is stored once for each tag, hence two entries.
        assertEquals("[2,2]", record.get("level").toString());
        assertEquals("1", record.get("is_suggest").getAsString());
        // The screen is destroyed before the status check, which waits on it.
        controller.pause().stop().destroy();
        waitUntil(() -> "1".equals(serverStatus())); // available again once the report is done
    }

    @Test
    public void tagRulesAndLeavingWithChangesAsks() {
        String id = past("2001", day(0, 9), 300, null);
        MainActivity main = home();
        goOnline(main);
        ConsultantActivity list = records(main);
        tapRow(list, 1, R.id.look_report);
        ActivityController<GenerateReportActivity> controller = open(GenerateReportActivity.class);
        GenerateReportActivity report = controller.get();
        waitUntil(() -> "2".equals(serverStatus())); // busy while writing
        waitUntil(() -> text(report, R.id.tv_generate_name).equals("小雨"));

        ViewGroup flow = report.findViewById(R.id.flowLayout);
        // Five tags reach the limit, at which point the add button leaves the flow layout.
        for (int i = 1; i <= 5; i++) {
            addTag(report, "问题" + i);
        }
        // Nothing to find, because the add button is gone at five tags.
        assertNull(flow.findViewById(R.id.btn_add_type)); // five at most
        ((ViewGroup) flow.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("问题2 x", "问题3 x", "问题4 x", "问题5 x"), tags(report, R.id.flowLayout));
        // Deleting a tag at the limit brings the add button back as the last child.
        assertEquals(R.id.btn_add_type, flow.getChildAt(flow.getChildCount() - 1).getId());
        addTag(report, "问题6");
        assertNull(flow.findViewById(R.id.btn_add_type));

        // Leaving with edits asks first; cancel keeps the screen.
        click(report, R.id.backImage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("现在返回，已填写的内容无法保存，\n您是否要继续", t(dialog.getWindow().getDecorView(), R.id.content));
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(report.isFinishing());
        // The hardware back key is consumed and raises the same confirmation, and confirm then
        // finishes the screen.
        assertTrue(report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        confirm();
        assertTrue(report.isFinishing());
        // Leaving without submitting leaves the record without a report.
        assertEquals("0", record(id).get("is_suggest").getAsString());
        controller.pause().stop().destroy();
        waitUntil(() -> "1".equals(serverStatus()));
    }

    @Test
    public void anEmptyRecordAnswerLeavesTheReportUp() {
        past("2001", day(0, 9), 300, null);
        ConsultantActivity list = records(home());
        // A 200 JSON reply with an empty body.
        answer("/v1/usercenter/record", new Reply(200, "application/json; charset=utf-8", new byte[0]));
        tapRow(list, 1, R.id.look_report);
        GenerateReportActivity report = open(GenerateReportActivity.class).get();
        // The loading dialog must close even though the body could not be parsed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No fields are filled, but the screen stays open.
        assertEquals("", text(report, R.id.tv_generate_name));
        assertFalse(report.isFinishing());
    }

    @Test
    public void previewedReportIsSubmittedThenShownFromTheList() {
        String id = past("2002", day(0, 9), 300, "30.00");
        ConsultantActivity list = records(home());
        // The record starts without a report and with 30.00 paid.
        assertEquals("阿杰 09:00 倾听时长5分钟 付款30.00元 填写报告", rows(list).get(1));
        tapRow(list, 1, R.id.look_report);
        ActivityController<GenerateReportActivity> writing = open(GenerateReportActivity.class);
        GenerateReportActivity report = writing.get();
        waitUntil(() -> text(report, R.id.tv_generate_type).equals("已付30.00元"));
        type(report, R.id.et_report, SUGGESTION);
        addTag(report, "职场压力");
        ((RadioButton) report.findViewById(R.id.radio3)).setChecked(true);
        type(report, R.id.et_view_describe, DESCRIPTION);
        ((CheckBox) report.findViewById(R.id.is_preview)).setChecked(true);
        // With the preview box checked, this opens the preview screen instead of submitting.
        click(report, R.id.btn_show_report);

        // The preview shows the consultant's name, the suggestion and today's date.
        CommitViewReportActivity preview = open(CommitViewReportActivity.class).get();
        waitUntil(() -> text(preview, R.id.tv_report_name).equals("王老师"));
        assertEquals("预览", text(preview, R.id.tv_report_title));
        assertEquals(SUGGESTION, text(preview, R.id.tv_suggestion));
        assertEquals(date(0), text(preview, R.id.tv_report_time));
        // Until the preview's button is pressed, the record keeps is_suggest "0".
        assertEquals("0", record(id).get("is_suggest").getAsString()); // nothing sent yet
        click(preview, R.id.btn_report);
        toast("报告提交成功");
        // The preview returns result code 1 after sending.
        assertEquals(1, shadowOf(preview).getResultCode());
        // Handing that result to the report screen makes it finish too.
        shadowOf(report).receiveResult(preview.getIntent(), 1, null);
        assertTrue(report.isFinishing());
        // The list gets the report's result, reloads, and labels the row with the view-report
        // button.
        shadowOf(list).receiveResult(report.getIntent(), shadowOf(report).getResultCode(), null);
        waitUntil(() -> rows(list).get(1).endsWith("查看报告"));

        tapRow(list, 1, R.id.look_report);
        GenerateReportActivity view = open(GenerateReportActivity.class).get();
        // type 1 opens the screen read-only, with the report's saved fields and no editable
        // suggestion box.
        assertEquals(1, view.getIntent().getIntExtra("type", 0));
        waitUntil(() -> text(view, R.id.tv_view_report).equals(SUGGESTION));
        assertEquals(Arrays.asList("职场压力"), tags(view, R.id.lv_view));
        assertEquals("中度", text(view, R.id.tv_level));
        assertEquals(DESCRIPTION, text(view, R.id.tv_view_report_describe));
        assertEquals("已付30.00元", text(view, R.id.tv_generate_type));
        assertFalse(view.findViewById(R.id.et_report).isShown());
    }

    @Test
    public void warningSentFromTheReportComesBackToIt() {
        String id = past("2002", day(0, 9), 300, null);
        ConsultantActivity list = records(home());
        tapRow(list, 1, R.id.look_report);
        GenerateReportActivity report = open(GenerateReportActivity.class).get();
        waitUntil(() -> text(report, R.id.tv_generate_name).equals("阿杰"));
        // Opens the warning screen from the report being written.
        click(report, R.id.ll_record_site);
        EarlyWarningActivity warning = open(EarlyWarningActivity.class).get();
        // The clear-warning button is hidden because this client has no warning yet.
        assertEquals(View.GONE, warning.findViewById(R.id.relieve).getVisibility());
        click(warning, R.id.send);
        // Sending with no tag and no description is refused.
        toast("请至少选填一个");
        clickText(warning.findViewById(R.id.flowLayout), "自伤行为");
        clickText(warning.findViewById(R.id.flowLayout), "严重抑郁");
        type(warning, R.id.et_description, "提到想伤害自己");
        // The counter shows the description's seven characters out of 300.
        assertEquals("7/300", text(warning, R.id.text_number));
        click(warning, R.id.send);
        confirm();
        toast("预警发送成功");
        assertTrue(warning.isFinishing());
        // Sending marks the record with warning "2" and saves the tags on the client, joined by
        // ";".
        assertEquals("2", record(id).get("warning").getAsString());
        assertEquals("自伤行为;严重抑郁", backend.find("clients", "user_id", "2002").get("warning_tag").getAsString());

        // Feeding the warning screen's result back fills the report with the warning's
        // description, tags and level.
        shadowOf(report).receiveResult(warning.getIntent(), shadowOf(warning).getResultCode(), shadowOf(warning).getResultIntent());
        assertEquals("已设置", text(report, R.id.set_earlying_warining));
        assertEquals("提到想伤害自己", text(report, R.id.tv_view_report_describe));
        assertEquals(Arrays.asList("自伤行为", "严重抑郁"), tags(report, R.id.flowLayout));
        // A warning selects the highest level, radio4, and disables the lowest.
        assertTrue(((RadioButton) report.findViewById(R.id.radio4)).isChecked());
        // radio1 stays disabled while the warning is set.
        assertFalse(report.findViewById(R.id.radio1).isEnabled());

        type(report, R.id.et_report, SUGGESTION); // the warning's description stands for the description
        submit(report, "报告提交成功");
        // The stored description gets a trailing newline, and the level is 4 for each of the two
        // tags.
        assertEquals("提到想伤害自己\n", record(id).get("description").getAsString());
        assertEquals("[4,4]", record(id).get("level").toString());
    }

    @Test
    public void clientFlaggedInACallGetsAWarningThenTheReport() {
        MainActivity main = home();
        goOnline(main);
        call("2001", true, true);
        // Flagging during the call sets the client's warning to "1" before the warning screen
        // opens.
        assertEquals("1", backend.find("clients", "user_id", "2001").get("warning").getAsString());
        EarlyWarningActivity warning = open(EarlyWarningActivity.class).get();
        // The screen opened after a flagged call carries isSkipReport.
        assertTrue(warning.getIntent().getBooleanExtra("isSkipReport", false));
        // Back is consumed here, and the test goes on to send the warning on this screen.
        assertTrue(warning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        clickText(warning.findViewById(R.id.flowLayout), "自杀倾向");
        click(warning, R.id.send);
        confirm();
        toast("预警发送成功");

        GenerateReportActivity report = open(GenerateReportActivity.class).get();
        String recordId = report.getIntent().getStringExtra("record_id");
        // The warning is sent before the report, so the record already holds "2" when the report
        // opens.
        assertEquals("2", record(recordId).get("warning").getAsString());
        waitUntil(() -> text(report, R.id.tv_generate_type).equals("已付0元"));
        assertEquals("已设置", text(report, R.id.set_earlying_warining));
        // With the warning already set, the arrow to open it again is hidden.
        assertFalse(report.findViewById(R.id.earlying_warining_arrow).isShown());
        assertTrue(tags(report, R.id.flowLayout).contains("自杀倾向"));
        assertTrue(((RadioButton) report.findViewById(R.id.radio4)).isChecked());
    }

    @Test
    public void aRefusedWarningKeepsItsScreenUntilItIsSent() {
        MainActivity main = home();
        goOnline(main);
        call("2001", true, true);
        EarlyWarningActivity warning = open(EarlyWarningActivity.class).get();
        // Only the first send is refused; later sends reach the real handler.
        answer("/v2/usercenter/warning", Reply.fail(1, "预警发送失败"));
        clickText(warning.findViewById(R.id.flowLayout), "自杀倾向");
        type(warning, R.id.et_description, "多次提到轻生");
        click(warning, R.id.send);
        confirm();
        toast("预警发送失败");
        // A refused send keeps the screen and starts nothing else.
        assertFalse(warning.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second send reaches the server and opens the report, which carries the typed
        // description.
        click(warning, R.id.send);
        confirm();
        toast("预警发送成功");
        GenerateReportActivity report = open(GenerateReportActivity.class).get();
        assertEquals("多次提到轻生", report.getIntent().getStringExtra("description"));
        assertEquals("2", backend.find("clients", "user_id", "2001").get("warning").getAsString());
    }

    @Test
    public void warningRaisedOnACallerIsClearedAfterTheCall() {
        MainActivity main = home();
        goOnline(main);
        // An unanswered call can still flag the client.
        call("2002", false, true);
        JsonObject client = backend.find("clients", "user_id", "2002");
        assertEquals("1", client.get("warning").getAsString());
        // The warning screen gets the caller's user_id, and its clear button is shown.
        ActivityController<EarlyWarningActivity> controller = open(EarlyWarningActivity.class);
        EarlyWarningActivity warning = controller.get();
        assertEquals("2002", warning.getIntent().getStringExtra("user_id"));
        click(warning, R.id.relieve);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请确认预警是否已解决", t(dialog.getWindow().getDecorView(), R.id.content));
        confirm();
        toast("预警解除成功");
        assertTrue(warning.isFinishing());
        // Clearing sets the warning back to "0" and drops warning_by from the client row.
        assertEquals("0", client.get("warning").getAsString());
        assertFalse(client.has("warning_by"));
        controller.pause().stop().destroy();
        waitUntil(() -> "1".equals(serverStatus()));
    }
}
