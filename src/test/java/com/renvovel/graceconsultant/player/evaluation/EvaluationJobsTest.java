/*
 * Robolectric tests drive the evaluation list screen against the harness's test backend.
 * Evaluations are seeded through NoticeApi, the user logs in and taps the home screen's evaluation
 * entry, and then the rows, stars, paging footer and error handling are checked. The helpers count
 * a star view's lit stars from their drawable resources, wait for adapter positions to bind, and
 * drag the list until a condition holds. Login, clicks and waiting come from AppHarness; dragging,
 * pulling and overriding a route's answer come from MsgJobsTest.
 */
package com.renvovel.graceconsultant.player.evaluation;

import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.SERVER_ERROR;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.answering;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.dragUp;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.open;
import static com.renvovel.graceconsultant.player.msg.MsgJobsTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import backend.NoticeApi;
import backend.Reply;

public class EvaluationJobsTest extends AppHarness {

    /** Stars lit in a CustomStarView. */
    private static int lit(View stars) {
        // Counts the children drawn from the red radish resource, so every child must be an
        // ImageView. For example, five stars with three red ones give 3.
        int lit = 0;
        for (int i = 0; i < ((ViewGroup) stars).getChildCount(); i++) {
            ImageView star = (ImageView) ((ViewGroup) stars).getChildAt(i);
            lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.evaluation_radish_red ? 1 : 0;
        }
        return lit;
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the row is laid out and bound, so
        // the helper waits before reading itemView.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user drags the list up until the condition holds. */
    private static void scrollUntil(RecyclerView list, BooleanSupplier condition) {
        // Drags at most ten times, then waits for the condition whether or not the drags met it.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            dragUp(list);
        }
        waitUntil(condition);
    }

    private static String footer(RecyclerView list) {
        // The last adapter position is the loading footer. While it is not laid out the helper
        // returns "", so a caller's condition stays false and scrolling goes on.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? "" : ((TextView) footer.itemView).getText().toString();
    }

    @Test
    public void evaluationsShowTheirStarsAndTheNextPageOnScroll() {
        // There are twelve evaluations in all, two more than the ten rows a first page holds.
        for (int i = 0; i < 11; i++) {
            NoticeApi.evaluate(backend, MOBILE, "2002", 3, 3, 3, 3, "");
        }
        NoticeApi.evaluate(backend, MOBILE, "2001", 5, 4, 3, 2, "很有耐心");
        click(login(MOBILE, PASSWORD), R.id.home_evaluation);
        EvaluationActivity evaluations = open(EvaluationActivity.class).get();
        RecyclerView list = evaluations.findViewById(R.id.xrecyclerview_evaluation);
        // ten rows between the refresh header and the loading footer
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, evaluations.findViewById(R.id.rl_evaluation_empty_view).getVisibility());
        assertEquals(View.GONE, evaluations.findViewById(R.id.tv_evalution_composite_nodata).getVisibility());
        assertEquals(3, lit(evaluations.findViewById(R.id.csv_evalution_composite)));

        // Position 1 is the first row after the refresh header, and it holds the evaluation given
        // last.
        View first = item(list, 1);
        assertEquals(backend.find("clients", "user_id", "2001").get("nickname").getAsString(),
                ((TextView) first.findViewById(R.id.item_tv_rcv_evaluation_name)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) first.findViewById(R.id.item_tv_rcv_evaluation_date)).getText().toString());
        assertEquals(5, lit(first.findViewById(R.id.item_csv_rcv_evaluation_radish_distinct)));
        assertEquals(4, lit(first.findViewById(R.id.item_csv_rcv_evaluation_radish_attitude)));
        assertEquals(3, lit(first.findViewById(R.id.item_csv_rcv_evaluation_radish_course)));
        assertEquals(2, lit(first.findViewById(R.id.item_csv_rcv_evaluation_radish_communicate)));
        assertEquals("很有耐心", ((TextView) first.findViewById(R.id.item_tv_evaluation_content)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.item_tv_evaluation_dash).getVisibility());
        // The second row's evaluation has empty content, so its content view is hidden.
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.item_tv_evaluation_content).getVisibility());

        // The second page adds the two remaining rows: 10 + 2 rows plus header and footer give 14.
        scrollUntil(list, () -> list.getAdapter().getItemCount() == 14);
        // past the last page the footer says there is no more
        scrollUntil(list, () -> "没有更多了".equals(footer(list)));
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        for (int i = 0; i < 25; i++) {
            NoticeApi.evaluate(backend, MOBILE, "2002", 3, 3, 3, 3, "");
        }
        click(login(MOBILE, PASSWORD), R.id.home_evaluation);
        RecyclerView list = open(EvaluationActivity.class).get().findViewById(R.id.xrecyclerview_evaluation);
        // 25 evaluations are seeded, yet the first page still shows ten rows plus header and
        // footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // While the list endpoint answers SERVER_ERROR, a drag's page request fails and shows the
        // network-error toast.
        answering("/v2/usercenter/evaluate-list", SERVER_ERROR,
                () -> scrollUntil(list, () -> "网络出错,请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // With normal answers back, the failed second page is requested again and adds ten rows:
        // 12 becomes 22.
        scrollUntil(list, () -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void anErrorAnswerOrAnEmptyPageEndsTheWaitAndTheRefresh() throws Exception {
        click(login(MOBILE, PASSWORD), R.id.home_evaluation);
        // A one-element array lets the lambda hand the opened activity back out.
        EvaluationActivity[] evaluations = new EvaluationActivity[1];
        answering("/v2/usercenter/evaluate-list", Reply.fail(500, "服务繁忙"), () -> {
            evaluations[0] = open(EvaluationActivity.class).get();
            toast("服务繁忙");
        });
        // Once the failed answer arrives, the loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // nothing to show yet; a second pull brings the evaluations given meanwhile
        RecyclerView list = evaluations[0].findViewById(R.id.xrecyclerview_evaluation);
        // The first pull finds no evaluations, and the harness clock is moved on before the second
        // pull.
        pullDown(list);
        settleRequests();
        advance(1000);
        NoticeApi.evaluate(backend, MOBILE, "2001", 5, 4, 3, 2, "很有耐心");
        pullDown(list);
        // One row plus header and footer make 3.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
