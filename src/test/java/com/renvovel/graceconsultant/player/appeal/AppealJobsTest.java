/*
 * Drives the refund-appeal screens end to end: each test puts refunds into the backend with
 * NoticeApi, logs in, opens the appeal list from the home screen and checks what the rows, the
 * detail screen and the backend's refund records show. The list and detail screens share the
 * backend's refund records, so a complaint sent from the detail screen changes the row seen after
 * going back, and `expire` ages a refund in place to push it past its appeal period. Server
 * answers are swapped for a block of steps with `answering` to test paging retries and failed
 * refreshes.
 */
package com.renvovel.graceconsultant.player.appeal;

import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.SERVER_ERROR;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.answering;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.back;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.dragToEnd;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.dragUp;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.list;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.open;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.pullDown;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.row;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.rowText;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.consultant.CommitViewReportActivity;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.module.usercenter.AppealInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.NoticeApi;
import backend.Reply;

public class AppealJobsTest extends AppHarness {

    /**
     * Every test logs in afresh and taps the home screen's refund entry; `open` hands back the
     * controller of the appeal list screen that the tap started.
     */
    private ActivityController<AppealActivity> openAppeals() {
        click(login(MOBILE, PASSWORD), R.id.home_payback);
        return open(AppealActivity.class);
    }

    /** The refund's appeal period ends, as days pass. */
    private static void expire(String complaintId) {
        // `refunded_at` is in seconds: now minus 8 × 86400 = 691200 seconds puts the refund eight
        // days back, one day past the seven days a fresh refund shows as left.
        backend.find("refunds", "complaint_id", complaintId).addProperty("refunded_at", System.currentTimeMillis() / 1000 - 8 * 86400);
    }

    /**
     * The expected name for a client is read from the backend's clients record, so the assertions
     * follow whatever nickname the backend holds for that id.
     */
    private static String nickname(String userId) {
        return backend.find("clients", "user_id", userId).get("nickname").getAsString();
    }

    @Test
    public void appealAnsweredWithAComplaintIsUnderAppeal() {
        // Only the first refund's complaint id is kept, because its record is the one checked
        // after the appeal; the second refund is created later and comes first in the list.
        String refund = NoticeApi.refund(backend, MOBILE, "2001", "30", "2024-05-01 14:00", "咨询师迟到");
        NoticeApi.refund(backend, MOBILE, "2003", "50", "2024-05-02 09:30", "没有帮助");
        ActivityController<AppealActivity> controller = openAppeals();
        ListView list = list(controller.get(), R.id.lv_appeal);
        // The list fills from a request, so the test waits for both rows before reading them.
        waitUntil(() -> rows(list) == 2);
        assertEquals("退款用户：2003", rowText(list, 0, R.id.tv_refund_name_listitem));
        assertEquals("退款金额：50元", rowText(list, 0, R.id.tv_refund_money_listitem));
        assertEquals("咨询时间：2024-05-02 09:30", rowText(list, 0, R.id.tv_refund_time_listitem));
        assertEquals("退款理由：没有帮助", rowText(list, 0, R.id.tv_refund_reason_listitem));
        // A refund made just now shows seven days left for its appeal.
        assertEquals("申诉期限：还剩7天", rowText(list, 0, R.id.tv_appeal_date_listitem));
        assertEquals("退款用户：" + nickname("2001"), rowText(list, 1, R.id.tv_refund_name_listitem));
        // With only two rows, fewer than a page, the loading footer stays hidden; compare the
        // ten-row case below, where it shows.
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading).getVisibility());

        // Row 1 is the older refund for client 2001, whose detail screen shows the bare values
        // without the row labels.
        row(list, 1).performClick();
        AppealDetailActivity detail = open(AppealDetailActivity.class).get();
        assertEquals(nickname("2001"), text(detail, R.id.tv_refund_name));
        assertEquals("30", text(detail, R.id.tv_refund_money));
        assertEquals("2024-05-01 14:00", text(detail, R.id.tv_refund_date));
        assertEquals("咨询师迟到", text(detail, R.id.tv_refund_reason));
        assertEquals("7", text(detail, R.id.tv_appeal_date));

        // an empty complaint is the code's own mistake to catch; nothing is sent
        type(detail, R.id.et_appeal_reason, "   ");
        click(detail, R.id.appealButton);
        toast("申诉理由不能为空");
        assertFalse(detail.isFinishing());

        // the view-report entry lands on the report screen in its type-0 mode
        click(detail, R.id.ll_show_report);
        CommitViewReportActivity report = open(CommitViewReportActivity.class).get();
        // The default of -1 tells a missing extra apart from a real type of 0.
        assertEquals(0, report.getIntent().getIntExtra("type", -1));
        // Leaving the report screen returns to the detail screen, whose typed complaint is
        // replaced next.
        click(report, R.id.backImage);

        type(detail, R.id.et_appeal_reason, " 客户在约定时间未接听 ");
        click(detail, R.id.appealButton);
        toast("申诉成功");
        // A complaint the server accepts closes the detail screen.
        assertTrue(detail.isFinishing());
        // The refund's status moves from "0" to "3" and the complaint is stored without the
        // leading and trailing spaces typed on the line above.
        assertEquals("3", backend.find("refunds", "complaint_id", refund).get("status").getAsString());
        assertEquals("客户在约定时间未接听", backend.find("refunds", "complaint_id", refund).get("complaint").getAsString());

        // Going back reloads the list, so the refund under appeal shows its new state: the
        // deadline text is replaced, the appeal button is hidden and the name turns grey.
        back(controller);
        waitUntil(() -> rowText(list, 1, R.id.tv_appeal_date_listitem).equals("退款申诉中……"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_appeal).getVisibility());
        assertEquals(Color.parseColor("#787878"), ((TextView) row(list, 1).findViewById(R.id.tv_refund_name_listitem)).getCurrentTextColor());
        row(list, 1).performClick();
        // No started activity means tapping a row under appeal opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rowsShowHowEachAppealEnded() {
        // Three refunds end three ways: one passes its period with no complaint and two are
        // reviewed, one upheld and one rejected.
        String lapsed = NoticeApi.refund(backend, MOBILE, "2001", "30", "2024-05-01 14:00", "不满意");
        expire(lapsed);
        NoticeApi.review(backend, NoticeApi.refund(backend, MOBILE, "2002", "40", "2024-05-03 10:00", "不满意"), true);
        NoticeApi.review(backend, NoticeApi.refund(backend, MOBILE, "2002", "20", "2024-05-04 11:00", "不满意"), false);
        ListView list = list(openAppeals().get(), R.id.lv_appeal);
        // The list comes newest first, so row 0 is the last refund made (the rejected review) and
        // row 2 is the lapsed one.
        waitUntil(() -> rows(list) == 3);
        assertEquals("申诉失败", rowText(list, 0, R.id.tv_appeal_date_listitem));
        assertEquals("申诉成功", rowText(list, 1, R.id.tv_appeal_date_listitem));
        assertEquals("未申诉", rowText(list, 2, R.id.tv_appeal_date_listitem));
        // A lapsed row is greyed lighter than a row under appeal, and tapping it opens nothing
        // either.
        assertEquals(Color.parseColor("#DCDCDC"), ((TextView) row(list, 2).findViewById(R.id.tv_refund_name_listitem)).getCurrentTextColor());
        row(list, 2).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void complaintAfterThePeriodEndedGetsTheServersAnswer() {
        String refund = NoticeApi.refund(backend, MOBILE, "2001", "30", "2024-05-01 14:00", "不满意");
        ListView list = list(openAppeals().get(), R.id.lv_appeal);
        waitUntil(() -> rows(list) == 1);
        row(list, 0).performClick();
        AppealDetailActivity detail = open(AppealDetailActivity.class).get();
        // Aging the refund after the screen loaded is what makes the server, not the screen, do
        // the refusing.
        expire(refund);
        type(detail, R.id.et_appeal_reason, "通话记录显示已完成咨询");
        click(detail, R.id.appealButton);
        toast("已过申诉期限");
        assertFalse(detail.isFinishing());
        // The refused complaint leaves the refund's status at "0".
        assertEquals("0", backend.find("refunds", "complaint_id", refund).get("status").getAsString());
    }

    @Test
    public void pagesLoadOnScrollAndPullingDownStartsOver() {
        // Twelve refunds, one more page's worth than the first page of 10; amounts 1 to 12 tell
        // them apart.
        for (int i = 1; i <= 12; i++) {
            NoticeApi.refund(backend, MOBILE, "2002", String.valueOf(i), "2024-05-01 14:00", "不满意");
        }
        AppealActivity appeals = openAppeals().get();
        ListView list = list(appeals, R.id.lv_appeal);
        waitUntil(() -> rows(list) == 10);
        // A full first page leaves the loading footer showing, as more rows may follow.
        assertEquals(View.VISIBLE, appeals.findViewById(R.id.loading).getVisibility());
        dragToEnd(appeals.findViewById(R.id.lv_appeal));
        waitUntil(() -> rows(list) == 12);
        // The oldest refund, with amount "1", ends the list once the second page of 2 rows is
        // added.
        assertEquals("1", ((AppealInfo) list.getItemAtPosition(11)).getAmount_paid());
        assertEquals(View.GONE, appeals.findViewById(R.id.loading).getVisibility());
        // The short second page ends paging: the loading footer hides and the no-more-content view
        // shows.
        assertEquals(View.VISIBLE, appeals.findViewById(R.id.noContent).getVisibility());

        // The list scrolls back to the top and 100 ms pass before the pull, so the pull-down
        // gesture starts from the first row.
        list.setSelection(0);
        advance(100);
        pullDown(appeals.findViewById(R.id.lv_appeal));
        // Pulling down starts again from page one, so the list is back to 10 rows and the footers
        // are reset.
        waitUntil(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, appeals.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, appeals.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void theNextPageLoadsAtTheEndIsRetriedByATapAndStartsOverOnReturn() throws Exception {
        for (int i = 1; i <= 12; i++) {
            NoticeApi.refund(backend, MOBILE, "2002", String.valueOf(i), "2024-05-01 14:00", "不满意");
        }
        ActivityController<AppealActivity> controller = openAppeals();
        AppealActivity appeals = controller.get();
        ListView list = list(appeals, R.id.lv_appeal);
        waitUntil(() -> rows(list) == 10);
        // A half drag from the top must not load anything, so after pending requests settle the
        // list still holds 10 rows.
        list.setSelection(0);
        advance(100);
        dragUp(appeals.findViewById(R.id.lv_appeal), 0.5f);
        settleRequests();
        assertEquals(10, rows(list));

        // The server error answers the request made by the drag to the end, and the failed load
        // leaves the tap-to-retry view showing.
        answering("/v1/usercenter/refund-complaints", SERVER_ERROR, () -> {
            dragToEnd(appeals.findViewById(R.id.lv_appeal));
            waitUntil(() -> appeals.findViewById(R.id.load_more).getVisibility() == View.VISIBLE);
        });
        // The tap comes after the error block, gets the normal answer, and loads the last 2 rows.
        click(appeals, R.id.load_more);
        waitUntil(() -> rows(list) == 12);

        row(list, 0).performClick();
        open(AppealDetailActivity.class);
        // Coming back from a detail screen reloads from page one: 10 rows, with the newest refund
        // (amount "12") first.
        back(controller);
        waitUntil(() -> rows(list) == 10);
        assertEquals("12", ((AppealInfo) list.getItemAtPosition(0)).getAmount_paid());
    }

    @Test
    public void aFailedRefreshEndsAndAnErrorAnswerShowsNoList() {
        NoticeApi.refund(backend, MOBILE, "2001", "30", "2024-05-01 14:00", "不满意");
        ActivityController<AppealActivity> controller = openAppeals();
        PullToRefreshListView pull = controller.get().findViewById(R.id.lv_appeal);
        waitUntil(() -> rows(pull.getRefreshableView()) == 1);
        // A failed refresh must still end the refreshing state, or the list would stay stuck in
        // it.
        answering("/v1/usercenter/refund-complaints", SERVER_ERROR, () -> {
            pullDown(pull);
            waitUntil(() -> !pull.isRefreshing());
        });
        // A failure reply to the reload on return hides the list and shows the empty view.
        answering("/v1/usercenter/refund-complaints", Reply.fail(500, "服务繁忙"), () -> {
            back(controller);
            waitUntil(() -> controller.get().findViewById(R.id.ll_appeal_empty).getVisibility() == View.VISIBLE);
        });
    }
}
