/*
 * Robolectric tests drive the notices screen through its UI and check both the views and the
 * notices the backend keeps. Each test seeds notices with NoticeApi, logs in, and opens the list
 * from the home screen. It then taps, drags and pulls as a user would. Static helpers do four
 * jobs: wait for the next started activity and build it, scroll a list row into view, count data
 * rows, and create touch gestures from timed MotionEvents. answering swaps one backend path for a
 * fixed reply and puts the old route back afterwards, so a test can inject a server error or an
 * empty body for a single step.
 */
package com.renvovel.graceconsultant.player.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.library.PullToRefreshListView;
import com.renvovel.graceconsultant.player.module.usercenter.MessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import backend.NoticeApi;
import backend.Reply;

public class MsgJobsTest extends AppHarness {

    /** Waits for the screen the app started and runs it, keeping its controller for a later return. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // A one-element array lets the lambda keep the intent it polled, since locals a lambda
        // captures must be effectively final. getNextStartedActivity takes each intent off the
        // recorded queue, so later calls see later starts.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // This fails at once if the app started some other screen. setup then creates, starts and
        // resumes the activity with that same intent, so its extras reach it.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Coming back to a screen: it is paused and resumed again. */
    public static <T extends Activity> T back(ActivityController<T> controller) {
        // A pause followed by a resume runs the screen's resume work again, as when the user
        // returns from the detail screen.
        return controller.pause().resume().get();
    }

    public static ListView list(Activity activity, int id) {
        // The id belongs to the pull-to-refresh wrapper; rows, header and footer live in the
        // ListView inside it.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The row at the position, scrolled into view once the list holds it. */
    public static View row(ListView list, int position) {
        waitUntil(() -> {
            // When the position is outside the visible window, setSelection jumps to it and false
            // makes waitUntil try again after layout. Inside the window, the child index is the
            // position minus the first visible position: for example, position 9 with row 6 first
            // shown is child 3.
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.setSelection(position);
                return false;
            }
            return list.getChildAt(position - list.getFirstVisiblePosition()) != null;
        });
        // The index is computed again after the wait, because the first visible position may have
        // moved while scrolling.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Rows of data the list holds (without its footer). */
    public static int rows(ListView list) {
        // For example, 10 notices with a loading footer give a count of 11, minus 1 footer, which
        // is 10.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** A user's pull down from the top of a pull-to-refresh list, let go when it says to. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px below the top edge and ends at 90% of the height, moving in ten
        // 50 ms steps. On a 1000 px view the steps are 99, 188, … 900.
        float x = view.getWidth() / 2f, from = 10, to = view.getHeight() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // Release comes at the last point, 100 ms after the last move, so letting go adds no extra
        // distance.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A user's slow drag of a list upwards over most of its height, let go at rest. */
    public static void dragUp(View view) {
        dragUp(view, 0.8f);
    }

    /** A user's slow drag of a list upwards over the given share of its height, let go at rest. */
    public static void dragUp(View view, float share) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the height and rises by share of the height. With share 0.8 on
        // 1000 px it goes from 900 up to 100 in 80 px steps.
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.9f, to = from - view.getHeight() * share;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The release comes a full second after the last move, at the same point. advance then
        // lets the clock run, so scrolling settles and any page load set off by reaching the end
        // happens before the next drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, to, 0));
        advance(1000);
    }

    /** A user's drags of a pull-to-refresh list upwards until its footer is in view. */
    public static void dragToEnd(View view) {
        ListView list = ((PullToRefreshListView) view).getRefreshableView();
        // i == 0 forces at least one drag, even if the end is already shown. After that, drags
        // repeat while the last visible position is short of the last item, up to 10 in all, so a
        // list that never reaches its end cannot loop forever.
        for (int i = 0; i == 0 || i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            dragUp(view);
        }
    }

    /** A reply with no body. */
    public static final Reply EMPTY = new Reply(200, "application/json", new byte[0]);
    public static final Reply SERVER_ERROR = Reply.status(500, 500, "服务器错误");

    /** While the action runs, the backend answers the path with the reply. */
    public static void answering(String path, Reply reply, Runnable action) {
        // route returns the handler it replaced, and the finally block puts that handler back.
        // Later steps therefore get normal answers even when the action throws.
        Backend.Route route = backend.route(path, request -> reply);
        try {
            action.run();
        } finally {
            backend.route(path, route);
        }
    }

    private ActivityController<MsgActivity> openNotices() {
        // Logs in with the harness account, then taps the home screen's information entry, which
        // opens the notices list.
        click(login(MOBILE, PASSWORD), R.id.home_information);
        return open(MsgActivity.class);
    }

    private int typeColour(ListView list, int position) {
        // The type label's colour is how these tests tell read from unread: #969696 while unread,
        // and the line_bg colour once read.
        return ((TextView) row(list, position).findViewById(R.id.tv_item_msg_type)).getCurrentTextColor();
    }

    @Test
    public void noticesOpenedAreMarkedReadAndOneIsDeletedInEditMode() {
        // Rows are shown newest first, so the last notice seeded is row 0 and first, the oldest,
        // ends up at row 3.
        String first = NoticeApi.notice(backend, MOBILE, "1", "系统升级通知");
        NoticeApi.notice(backend, MOBILE, "2", "订单收入30元");
        NoticeApi.notice(backend, MOBILE, "2", "订单收入50元");
        NoticeApi.notice(backend, MOBILE, "1", "资质审核通过");
        ActivityController<MsgActivity> controller = openNotices();
        MsgActivity msg = controller.get();
        ListView list = list(msg, R.id.lv_msg);
        waitUntil(() -> rows(list) == 4);
        assertEquals("资质审核通过", rowText(list, 0, R.id.tv_item_msg_content));
        assertEquals("【系统消息】", rowText(list, 0, R.id.tv_item_msg_type));
        assertEquals("【交易消息】", rowText(list, 1, R.id.tv_item_msg_type));
        assertEquals(Color.parseColor("#969696"), typeColour(list, 0));
        int read = msg.getResources().getColor(R.color.line_bg);

        // two notices are read: each detail screen marks its notice read
        for (int i = 0; i < 2; i++) {
            // After i notices have been opened, 3 - i stay unread: 3 after the first and 2 after
            // the second.
            int unread = 3 - i;
            // These are copied into effectively final locals so the lambdas below may use them.
            int shown = i;
            String content = rowText(list, i, R.id.tv_item_msg_content);
            row(list, i).performClick();
            MsgDetailActivity detail = open(MsgDetailActivity.class).get();
            assertEquals(content, text(detail, R.id.tv_msg_detail_content));
            // The wait is on the backend's unread count, not on the view, because it is the detail
            // screen that marks the notice read.
            waitUntil(() -> NoticeApi.unreadCount(backend, MOBILE) == unread);
            click(detail, R.id.backImage);
            assertTrue(detail.isFinishing());
            back(controller);
            waitUntil(() -> typeColour(list, shown) == read);
        }
        assertEquals(read, typeColour(list, 0));
        // Row 2 was never opened, so it keeps the unread colour.
        assertEquals(Color.parseColor("#969696"), typeColour(list, 2));

        // edit mode: the oldest notice is picked and deleted
        click(msg, R.id.tv_msg_operate);
        assertEquals("取消", text(msg, R.id.tv_msg_operate));
        assertFalse(msg.findViewById(R.id.tv_msg_delete).isEnabled());
        // In edit mode a row click toggles its checkbox instead of opening the detail screen.
        row(list, 3).performClick();
        assertTrue(((CheckBox) row(list, 3).findViewById(R.id.ck_item_msg_checked)).isChecked());
        assertTrue(msg.findViewById(R.id.tv_msg_delete).isEnabled());
        assertFalse(msg.findViewById(R.id.tv_all_read).isEnabled());
        click(msg, R.id.tv_msg_delete);
        // Delete first asks in a dialog; only its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
        toast("删除成功");
        waitUntil(() -> rows(list) == 3);
        assertEquals("编辑", text(msg, R.id.tv_msg_operate));
        assertEquals(View.INVISIBLE, msg.findViewById(R.id.rl_msg_operate).getVisibility());
        assertEquals("订单收入30元", rowText(list, 2, R.id.tv_item_msg_content));
        assertNull(backend.find("notices", "message_id", first));
        // Four notices were seeded, two were read and the deleted one was unread: 4 - 2 - 1 = 1.
        assertEquals(1, NoticeApi.unreadCount(backend, MOBILE));
    }

    @Test
    public void markAllReadThenDeleteAllLeavesTheEmptyPage() {
        for (int i = 1; i <= 3; i++) {
            // Every notice is seeded as type "2", numbered 1 to 3.
            NoticeApi.notice(backend, MOBILE, "2", "订单收入" + i);
        }
        MsgActivity msg = openNotices().get();
        ListView list = list(msg, R.id.lv_msg);
        waitUntil(() -> rows(list) == 3);
        click(msg, R.id.tv_msg_operate);
        // Mark-all-read is reached from edit mode, so the operate button is clicked first.
        click(msg, R.id.tv_all_read);
        toast("全部已读成功");
        assertEquals(0, NoticeApi.unreadCount(backend, MOBILE));
        int read = msg.getResources().getColor(R.color.line_bg);
        waitUntil(() -> typeColour(list, 2) == read);
        // After mark-all-read the rows are checked, as row 2 shows. The delete that follows then
        // removes every notice.
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.ck_item_msg_checked)).isChecked());
        assertTrue(msg.findViewById(R.id.tv_msg_delete).isEnabled());
        click(msg, R.id.tv_msg_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
        toast("删除成功");
        waitUntil(() -> msg.findViewById(R.id.ll_msg_empty).getVisibility() == View.VISIBLE);
        // With nothing left to edit, the operate button is disabled.
        assertFalse(msg.findViewById(R.id.tv_msg_operate).isEnabled());
        assertTrue(backend.list("notices").isEmpty());
    }

    @Test
    public void detailShowsTheNoticeAndDeletesIt() {
        NoticeApi.notice(backend, MOBILE, "2", "订单收入30元");
        // The system notice is seeded last, so it is row 0 of the list.
        String id = NoticeApi.notice(backend, MOBILE, "1", "系统维护");
        ActivityController<MsgActivity> controller = openNotices();
        ListView list = list(controller.get(), R.id.lv_msg);
        waitUntil(() -> rows(list) == 2);
        row(list, 0).performClick();
        ActivityController<MsgDetailActivity> detail = open(MsgDetailActivity.class);
        assertEquals("【系统信息】", text(detail.get(), R.id.tv_msg_detail_type));
        // The backend keeps the time in seconds; multiplying by 1000 gives the milliseconds Date
        // needs. Formatting uses the default zone and locale.
        long time = Long.parseLong(backend.find("notices", "message_id", id).get("time").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000)), text(detail.get(), R.id.tv_msg_detail_time));
        click(detail.get(), R.id.iv_msg_detail_trash);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
        toast("删除成功");
        assertTrue(detail.get().isFinishing());
        // The detail screen is taken all the way down before broadcasts are checked, so anything
        // it sends while stopping or being destroyed is counted too.
        detail.pause().stop().destroy();
        // The broadcast must carry the main-screen refresh action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.gracepay.action.refresh_main".equals(intent.getAction())));
        back(controller);
        // After the return, the list holds only the remaining notice.
        waitUntil(() -> rows(list) == 1);
        assertEquals("订单收入30元", rowText(list, 0, R.id.tv_item_msg_content));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // With 12 notices the first page shows 10 rows, and the loading footer stays visible
        // because more remain.
        for (int i = 1; i <= 12; i++) {
            NoticeApi.notice(backend, MOBILE, "2", "订单收入" + i);
        }
        MsgActivity msg = openNotices().get();
        ListView list = list(msg, R.id.lv_msg);
        waitUntil(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, msg.findViewById(R.id.loading).getVisibility());
        // Reaching the footer loads the second page, which holds the 2 oldest notices. The oldest,
        // numbered 1, ends up at position 11, and the footer switches to its end-of-list view.
        dragToEnd(msg.findViewById(R.id.lv_msg));
        waitUntil(() -> rows(list) == 12);
        assertEquals("订单收入1", ((MessageInfo) list.getItemAtPosition(11)).getContent());
        assertEquals(View.GONE, msg.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, msg.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void rowsCheckedByHandStayCheckedAndOnlyThoseAreDeleted() {
        for (int i = 1; i <= 12; i++) {
            NoticeApi.notice(backend, MOBILE, "2", "订单收入" + i);
        }
        MsgActivity msg = openNotices().get();
        ListView list = list(msg, R.id.lv_msg);
        waitUntil(() -> rows(list) == 10);
        click(msg, R.id.tv_msg_operate);
        row(list, 0).performClick();
        // Scrolling down to row 9, then back up to row 0, makes the list rebind recycled rows. Row
        // 0 must still be checked after that.
        row(list, 9);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.ck_item_msg_checked)).isChecked());
        // every row shown is checked, but two notices are on the page not loaded yet
        for (int i = 1; i < 10; i++) {
            row(list, i).performClick();
        }
        click(msg, R.id.tv_msg_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
        toast("删除成功");
        // 12 - 10 = 2: only the checked rows, which are all loaded, are deleted.
        assertEquals(2, backend.list("notices").size());
    }

    @Test
    public void failedAndEmptyAnswersLeaveTheNoticesUsable() {
        // 13 notices make a first page of 10 and a second page of 3.
        for (int i = 1; i <= 13; i++) {
            NoticeApi.notice(backend, MOBILE, "2", "订单收入" + i);
        }
        MsgActivity msg = openNotices().get();
        ListView list = list(msg, R.id.lv_msg);
        PullToRefreshListView pull = msg.findViewById(R.id.lv_msg);
        waitUntil(() -> rows(list) == 10);
        // The list goes back to the top and time is advanced, so the pull gesture starts a refresh
        // instead of scrolling.
        list.setSelection(0);
        advance(100);
        // One pull is answered by a server error and one by an empty body. Each time the refresh
        // must end, and the rows must stay usable for the steps below.
        for (Reply reply : new Reply[]{SERVER_ERROR, EMPTY}) {
            answering("/v1/usercenter/message-list", reply, () -> {
                pullDown(pull);
                waitUntil(() -> !pull.isRefreshing());
            });
            advance(1000);
        }

        // a page that failed is loaded again by a tap on the retry row
        answering("/v1/usercenter/message-list", SERVER_ERROR, () -> {
            // The load-more request fails, and the footer turns into the retry row. After
            // answering puts the normal route back, a tap on that row loads the last 3 notices.
            dragToEnd(pull);
            waitUntil(() -> msg.findViewById(R.id.load_more).getVisibility() == View.VISIBLE);
        });
        click(msg, R.id.load_more);
        waitUntil(() -> rows(list) == 13);

        click(msg, R.id.tv_msg_operate);
        // With an empty answer to mark-read, the button coming back enabled shows the request has
        // finished and the screen has recovered.
        answering("/v1/usercenter/mark-read", EMPTY, () -> {
            click(msg, R.id.tv_all_read);
            waitUntil(() -> msg.findViewById(R.id.tv_all_read).isEnabled());
        });
        // Row 0 is picked, and the delete is answered with an empty body. The dialog closes, but
        // the backend still holds all 13 notices.
        row(list, 0).performClick();
        click(msg, R.id.tv_msg_delete);
        answering("/v1/usercenter/delete-message", EMPTY, () -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(13, backend.list("notices").size());
        // deleted for real, the list starts over at its first page
        click(msg, R.id.tv_msg_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
        toast("删除成功");
        waitUntil(() -> rows(list) == 10);
        assertEquals("订单收入12", rowText(list, 0, R.id.tv_item_msg_content));

        row(list, 0).performClick();
        MsgDetailActivity detail = open(MsgDetailActivity.class).get();
        click(detail, R.id.iv_msg_detail_trash);
        // An empty answer to a delete from the detail screen leaves that screen open instead of
        // finishing it.
        answering("/v1/usercenter/delete-message", EMPTY, () -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertFalse(detail.isFinishing());
    }
}
