/*
 * Drives the income screens through taps and typing in a Robolectric app against the in-process
 * backend inherited from AppHarness, then reads back texts, drawn bars, list rows and backend
 * records. openIncome is the shared entry: it logs in, opens the income screen and waits for the
 * asynchronous account answer, and the withdrawal tests go on from it into openCash. Tests that
 * change a server answer keep the route that was in place, answer instead of it or hand requests
 * on to it, and put it back in a finally block, so later tests meet the seeded answers again.
 */
package com.renvovel.graceconsultant.player.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.view.HistogramView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.IncomeApi;
import backend.Reply;

/**
 * The seeded consultant earned 500 (35 days ago, outside the five weeks), 150 (28), 45 (21), 300 (14), 90 (7) and
 * 120 + 60 today, and withdrew 200 ten days ago: balance 1065, total income 1265, weeks 150/45/300/90/180.
 */
public class IncomeJobsTest extends AppHarness {

    /** Logs in through the app and opens the income screen from the home screen. */
    private static IncomeActivity openIncome() {
        // Checking for the home screen first makes a failed login fail here, not as a missing view
        // on the next click.
        Activity main = login(MOBILE, PASSWORD);
        assertEquals(MainActivity.class, main.getClass());
        click(main, R.id.income);
        IncomeActivity income = next(IncomeActivity.class);
        // The fifth week's label is set once the account answer is in, so the reads that follow
        // see loaded values instead of racing the request; it reads this way even when that week's
        // date is empty, as the missing-week test shows.
        waitUntil(() -> "本周".equals(text(income, R.id.tv_week5)));
        return income;
    }

    /** The filled part of a bar, as it draws itself: the height of its rectangle, which stands on the bottom. */
    private static double drawnFill(Activity activity, int id) {
        HistogramView bar = activity.findViewById(id);
        // A canvas backed by a bitmap of the bar's own size lets ShadowCanvas record what the view
        // draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // The last rectangle drawn is taken as the fill, so anything drawn before it does not
        // count.
        ShadowCanvas.RectPaintHistoryEvent rect = shadowOf(canvas).getLastDrawnRect();
        assertEquals(bar.getHeight(), rect.bottom, 0);
        // For example, a 200 px bar whose rectangle runs from 100 to 200 gives 100 / 200 = 0.5.
        return (rect.bottom - rect.top) / bar.getHeight();
    }

    @Test
    public void incomeOverviewShowsTotalsAndTheFiveWeeksAsBars() {
        IncomeActivity income = openIncome();
        // Today's 120 + 60.
        assertEquals("180.00", text(income, R.id.tv_today_income));
        // Total income minus the one withdrawal: 1265 - 200 = 1065.
        assertEquals("1,065.00", text(income, R.id.tv_balance));
        // The total also counts the 500 from before the five weeks: 500 + 150 + 45 + 300 + 90 +
        // 180 = 1265.
        assertEquals("累计收入: 1,265.00元", text(income, R.id.tv_total_income));
        int[] money = {R.id.tv_week1_money, R.id.tv_week2_money, R.id.tv_week3_money, R.id.tv_week4_money, R.id.tv_week5_money};
        String[] totals = {"150.00", "45.00", "300.00", "90.00", "180.00"};
        // Week one is the oldest, week five the current one.
        for (int i = 0; i < 5; i++) {
            assertEquals(totals[i], text(income, money[i]));
        }
        // Week labels are day ranges without a year; the month line is a range with years.
        assertTrue(text(income, R.id.tv_week4).matches("\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d"));
        assertTrue(text(income, R.id.tv_month).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
        // the biggest week fills its bar, the others in proportion
        int[] bars = {R.id.hv_week1, R.id.hv_week2, R.id.hv_week3, R.id.hv_week4, R.id.hv_week5};
        // Each fill is the week's total over the largest week, 300: 150/300 = 0.5, 45/300 = 0.15,
        // 90/300 = 0.3, 180/300 = 0.6; the 0.02 tolerance absorbs pixel rounding.
        double[] fill = {0.5, 0.15, 1, 0.3, 0.6};
        for (int i = 0; i < 5; i++) {
            assertEquals(fill[i], drawnFill(income, bars[i]), 0.02);
        }
    }

    @Test
    public void aConsultantWithoutIncomeGetsEmptyBars() {
        // With no trades there is neither income nor withdrawal, so every sum is zero.
        backend.state.remove("trades");
        IncomeActivity income = openIncome();
        assertEquals("0.00", text(income, R.id.tv_balance));
        assertEquals("0.00", text(income, R.id.tv_week3_money));
        // Every week is zero, so the largest week is zero too; the bar must still draw an empty
        // fill, checked with no tolerance.
        assertEquals(0, drawnFill(income, R.id.hv_week3), 0);
    }

    @Test
    public void aWeekMissingFromTheAnswerShowsAsNoIncome() {
        String path = "/v1/usercenter/account";
        // The route in place is kept so the finally block can put it back.
        Backend.Route account = backend.route(path, null);
        // The answer has no entry for the second week, and the fifth week's date is empty.
        backend.route(path, request -> Reply.ok(JsonParser.parseString("{user_money: 1065, total_money: 1265, today: 0, range: '',"
                + " one: {date: '04.01-04.07', total: 150}, three: {date: '04.15-04.21', total: 300},"
                + " four: {date: '04.22-04.28', total: 90}, five: {date: '', total: 180}}")));
        try {
            IncomeActivity income = openIncome();
            assertEquals("0.00", text(income, R.id.tv_week2_money));
            assertEquals(0, drawnFill(income, R.id.hv_week2), 0);
            // The third week's 300 stays the largest, so dropping the second week leaves the scale
            // unchanged.
            assertEquals(1, drawnFill(income, R.id.hv_week3), 0.02);
        } finally {
            backend.route(path, account);
        }
    }

    private static ListView rows(PullToRefreshListView view) {
        // The inner ListView is where the adapter and the selection live.
        return view.getRefreshableView();
    }

    /** A finger at the end of the list drags up past the footer and lets go. */
    private static void pullUp(PullToRefreshListView view) {
        ListView list = rows(view);
        // Selecting the last row scrolls the list to its end, where a pull up can start a load;
        // the 50 ms advance lets the selection settle before the touches.
        list.setSelection(list.getCount() - 1);
        advance(50);
        long t = SystemClock.uptimeMillis();
        // The finger starts in the middle, 10 px above the bottom edge.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px, 10 ms apart, carry the finger 300 px up; the release lands at
            // that same point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    private static String rowText(ListAdapter adapter, ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so rows that are off screen can
        // be read too.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void tradingRecordsComeTenAPageNewestFirstUntilTheLastPage() {
        for (int i = 1; i <= 5; i++) {
            // Amounts 10 to 50 are added in that order, which makes the 50 the newest record.
            IncomeApi.addIncome(backend, MOBILE, i * 10, "咨询收入", "小雨 语音咨询"); // clients pay for consultations
        }
        IncomeActivity income = openIncome();
        click(income, R.id.rl_toAccount);
        AccountListActivity records = next(AccountListActivity.class);
        PullToRefreshListView view = records.findViewById(R.id.listView);
        ListView list = rows(view);
        // The 8 seeded records plus these 5 make 13, so the first page is a full ten.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        ListAdapter adapter = list.getAdapter();
        // Newest first: the five new amounts fill rows 0 to 4, so row 5 holds today's 60 and row 8
        // the withdrawal from ten days ago.
        assertEquals("+50.00", rowText(adapter, list, 0, R.id.tv_integrals));
        assertEquals("小雨 语音咨询", rowText(adapter, list, 0, R.id.account_source));
        assertEquals("已确认", rowText(adapter, list, 0, R.id.tv_status));
        assertEquals("确认中", rowText(adapter, list, 5, R.id.tv_status)); // today's unconfirmed 60
        assertEquals("+60.00", rowText(adapter, list, 5, R.id.tv_integrals));
        assertEquals("-200.00", rowText(adapter, list, 8, R.id.tv_integrals));
        assertEquals("支付宝提现", rowText(adapter, list, 8, R.id.tv_name));

        // a second page the server fails to give comes on the next pull
        String path = "/v2/usercenter/trading-record";
        Backend.Route pages = backend.route(path, null);
        // Only page 2 fails with a server error; every other page goes to the kept route.
        backend.route(path, request -> request.intParam("page", 1) == 2 ? Reply.fail(500, "服务器繁忙") : pages.handle(request));
        try {
            pullUp(view);
            // The release itself starts the load, so refreshing is on before any waiting.
            assertTrue(view.isRefreshing());
            waitUntil(() -> !view.isRefreshing());
        } finally {
            backend.route(path, pages);
        }
        // The failed page adds no rows.
        assertEquals(10, adapter.getCount());
        pullUp(view);
        assertTrue(view.isRefreshing());
        // The retry brings the remaining three: 13 in all.
        waitUntil(() -> adapter.getCount() == 13 && !view.isRefreshing());
        // The last row is the oldest record, the 500 from 35 days ago.
        assertEquals("+500.00", rowText(adapter, list, 12, R.id.tv_integrals));

        // the last page is in: pulling again starts no load
        pullUp(view);
        assertFalse(view.isRefreshing());
    }

    /** Opens the withdrawal screen from the income screen and waits for the account and today's count. */
    private static AlipayCashActivity openCash(IncomeActivity income) {
        click(income, R.id.btn_toCash);
        AlipayCashActivity cash = next(AlipayCashActivity.class);
        // Waiting for the count to leave "0" waits for the account answer, whose seeded count is
        // 3.
        waitUntil(() -> !text(cash, R.id.tv_alipay_count).equals("0"));
        return cash;
    }

    private static void confirm() {
        // The latest dialog is the confirmation opened by the last click; it must be showing
        // before its confirm button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void withdrawalWithinTheBalanceShowsTheResultAndTheIncomeScreenReloads() {
        IncomeActivity income = openIncome();
        AlipayCashActivity cash = openCash(income);
        assertEquals("本次最多可转出1065.0元", ((TextView) cash.findViewById(R.id.et_alipay_money)).getHint().toString());
        assertEquals("wang.qt@example.com", text(cash, R.id.tv_alipay_account));
        assertEquals("3", text(cash, R.id.tv_alipay_count));
        // 1065 - 100.5 = 964.50, the balance expected after the income screen reloads.
        type(cash, R.id.et_alipay_money, "100.5");
        click(cash, R.id.alipayButton);
        assertEquals("请确认是否提现至该支付宝账号\nwang.qt@example.com",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        confirm();
        AccountResultActivity result = next(AccountResultActivity.class);
        // Result code 1 marks a completed withdrawal; the refusal test checks that it is not set.
        assertEquals(1, shadowOf(cash).getResultCode());
        click(result, R.id.btn_account_done);
        assertTrue(result.isFinishing());

        click(cash, R.id.backImage);
        // The two screens were built apart, so the cash screen's result is handed to the income
        // screen by hand, which makes it reload.
        shadowOf(income).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), null);
        waitUntil(() -> "964.50".equals(text(income, R.id.tv_balance)));
        // A withdrawal lowers the balance but leaves the total income as it was.
        assertEquals("累计收入: 1,265.00元", text(income, R.id.tv_total_income));

        // the withdrawal is the newest record, waiting for the transfer
        click(income, R.id.rl_toAccount);
        AccountListActivity records = next(AccountListActivity.class);
        ListView list = rows(records.findViewById(R.id.listView));
        // The 8 seeded records plus the new withdrawal fit on one page: 9 rows.
        waitUntil(() -> list.getAdapter().getCount() == 9);
        assertEquals("-100.50", rowText(list.getAdapter(), list, 0, R.id.tv_integrals));
        assertEquals("确认中", rowText(list.getAdapter(), list, 0, R.id.tv_status));
        assertEquals("支付宝 wang.qt@example.com", rowText(list.getAdapter(), list, 0, R.id.account_source));
    }

    @Test
    public void withdrawalChecksEmptyAmountOverBalanceAndUnboundAccount() {
        IncomeActivity income = openIncome();
        AlipayCashActivity cash = openCash(income);
        // With no amount typed the check stops before any confirmation dialog.
        click(cash, R.id.alipayButton);
        toast("提现金额不能为空");
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);

        // One cent over the balance; this check runs only after the confirmation.
        type(cash, R.id.et_alipay_money, "1065.01");
        click(cash, R.id.alipayButton);
        confirm();
        toast("提现金额超出余额，本次最多可转出1065.0元");
        // Neither a result screen nor the success code follows the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotEquals(1, shadowOf(cash).getResultCode());
        click(cash, R.id.backImage);

        // The bound account is removed from the backend record; the withdrawal screen opened next
        // reads the account afresh.
        backend.find("accounts", "mobile", MOBILE).remove("alipay");
        AlipayCashActivity unbound = openCash(income);
        assertEquals("", text(unbound, R.id.tv_alipay_account));
        type(unbound, R.id.et_alipay_money, "10");
        click(unbound, R.id.alipayButton);
        toast("您还没有绑定支付宝账号");
    }
}
