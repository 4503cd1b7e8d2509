/*
 * Drives the chat features end to end: client messages are written into the backend's "chats"
 * records with ChatApi, then each test logs in, opens the chat list from the home screen and opens
 * a chat by tapping a row and building IMActivity from the intent the tap started. Assertions
 * compare three places that must agree: the rows on screen, the backend's chat records (the
 * consultant's own have from "1", the clients' carry a read flag) and the app's local database
 * read through DBManager. Pictures come in through the album, camera and drawing-board screens,
 * each built from its started intent and answered back to the chat with its result. Pushes are
 * played as the notification broadcasts the app receives.
 */
package com.renvovel.graceconsultant.player.consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.drawboard.NewDrawingBoardActivity;
import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.ChatApi;
import backend.Reply;
import cn.jpush.android.api.JPushInterface;

public class ChatJobsTest extends AppHarness {
    /**
     * Client user ids as ChatApi writes them; the names the screens show for them come from the
     * backend.
     */
    private static final String XIAOYU = "2001";
    private static final String AJIE = "2002";

    @Test
    public void chatListShowsEachClientWithTheUnreadCountPulledAtLogin() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        ChatApi.clientWrites(backend, MOBILE, AJIE, "在吗");
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "我最近睡不好");
        IMListActivity list = openList();

        ListView rows = list.findViewById(R.id.lv_imlist);
        assertEquals(2, rows.getCount());
        assertEquals("小雨", text(listRow(rows, 0), R.id.tv_listim_name));
        assertEquals("我最近睡不好", text(listRow(rows, 0), R.id.tv_listim_msg));
        assertEquals("2", text(listRow(rows, 0), R.id.tv_im_num));
        assertEquals("阿杰", text(listRow(rows, 1), R.id.tv_listim_name));
        assertEquals("1", text(listRow(rows, 1), R.id.tv_im_num));

        ActivityController<IMActivity> chat = openChat(list, 0);
        IMActivity im = chat.get();
        assertEquals("小雨", text(im, R.id.tv_im_nickname));
        // Messages from the client carry from "0"; the consultant's own carry "1".
        assertEquals(2, chatRows(im).getCount());
        assertEquals("老师您好", item(im, 0).getContent());
        assertEquals("0", item(im, 0).getFrom());
        // Opening the chat marks that client's messages read on the server.
        waitUntil(() -> !unread(XIAOYU));

        // Closing the chat refreshes the list: the read client's count hides while the other
        // client's count and unread state remain.
        chat.pause().stop().destroy();
        waitUntil(() -> listRow(rows, 0).findViewById(R.id.tv_im_num).getVisibility() == View.GONE);
        assertEquals("1", text(listRow(rows, 1), R.id.tv_im_num));
        assertTrue(unread(AJIE));
    }

    @Test
    public void historyComesFromTheServerAfterLoginAndIsKeptInTheLocalDatabase() {
        // Twelve messages, two more than the chat shows at first, so the first row opened is the
        // third message.
        for (int i = 1; i <= 12; i++) {
            ChatApi.clientWrites(backend, MOBILE, XIAOYU, "第" + i + "条");
        }
        IMActivity im = openChat(openList(), 0).get();
        assertEquals(10, chatRows(im).getCount());
        assertEquals("第3条", item(im, 0).getContent());
        // Calling the listener directly stands in for the pull gesture, and the 2 older messages
        // come from the local database, making 12.
        im.onRefreshListener.onRefresh(); // pulling down shows the older ones from the local database
        assertEquals(12, chatRows(im).getCount());
        assertEquals("第1条", item(im, 0).getContent());
        sendText(im, "我们慢慢聊");
        // The reply is item 12, the thirteenth; it is sent once its status is "0".
        waitUntil(() -> "0".equals(item(im, 12).getStatus()) && !unread(XIAOYU));

        // A new phone: the login empties the local database, the conversation comes from the server
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        IMListActivity list = openList();
        // All messages were read before, so the list row shows no count.
        assertEquals(View.GONE, listRow(list.findViewById(R.id.lv_imlist), 0).findViewById(R.id.tv_im_num).getVisibility());
        ActivityController<IMActivity> chat = openChat(list, 0);
        IMActivity again = chat.get();
        // The server sends the last 10 of the 13 messages: from the fourth up to the consultant's
        // reply, which sits at index 9 with from "1".
        waitUntil(() -> chatRows(again).getCount() == 10);
        assertEquals("第4条", item(again, 0).getContent());
        assertEquals("我们慢慢聊", item(again, 9).getContent());
        assertEquals("1", item(again, 9).getFrom());
        again.onRefreshListener.onRefresh();
        // With the local database emptied, the pull fetches the 3 older messages from the server,
        // making 13, and all 13 end up stored locally.
        waitUntil(() -> chatRows(again).getCount() == 13);
        assertEquals("第1条", item(again, 0).getContent());
        assertEquals(13, new DBManager(again).queryChatInfoList().size());

        chat.pause().stop().destroy();
        // A third opening reads from the local database and shows the same last 10, again starting
        // at the fourth message.
        IMActivity third = openChat(list, 0).get();
        assertEquals(10, chatRows(third).getCount());
        assertEquals("第4条", item(third, 0).getContent());
    }

    @Test
    public void aTextIsStoredSentAndMarkedSent() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        IMActivity im = openChat(openList(), 0).get();
        // Text of spaces alone is refused and adds no row, leaving the chat at its one received
        // message.
        type(im, R.id.edit_message, "   ");
        click(im, R.id.btn_send);
        toast("发送内容为空");
        assertEquals(1, chatRows(im).getCount());

        sendText(im, "您好，请慢慢说");
        // The input box is emptied once the message is handed over.
        assertEquals("", text(im, R.id.edit_message));
        ChatInfo sent = item(im, 1);
        assertEquals("1", sent.getFrom());
        // `sent` is the object held by the adapter, so waiting on it sees the status change to "0"
        // once the server accepts it.
        waitUntil(() -> "0".equals(sent.getStatus()));
        JsonObject stored = lastSent();
        assertEquals("您好，请慢慢说", stored.get("content").getAsString());
        assertEquals("0", stored.get("type").getAsString());
        assertEquals(XIAOYU, stored.get("user_id").getAsString());
        // `local_id` goes from the phone to the server, and `sns_id` comes back from the server
        // into the chat item; the local database row is then found by that `sns_id`.
        assertEquals(sent.getLocal_id(), stored.get("local_id").getAsLong());
        assertEquals(stored.get("sns_id").getAsLong(), sent.getSns_id());
        ChatInfo saved = new DBManager(im).queryChatBySnsId(sent.getSns_id());
        assertEquals("0", saved.getStatus());
        assertEquals("您好，请慢慢说", saved.getContent());

        // a long text wraps inside its bubble, beside the avatar
        sendText(im, String.join("", Collections.nCopies(30, "今晚试试睡前不看手机。")));
        View row = chatRow(im, 2);
        View bubble = row.findViewById(R.id.ll_root);
        assertTrue(bubble.getLeft() >= 0 && bubble.getRight() < row.findViewById(R.id.iv_avatar).getLeft());
    }

    @Test
    public void aPresetOrCustomCardIsSentAsTypeThree() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        IMActivity im = openChat(openList(), 0).get();
        // Grid position 2 opens the card sheet as a dialog.
        gridItem(im, 2);
        Dialog cards = ShadowDialog.getLatestDialog();
        // A preset card sends its fixed text as type "3", and its row shows the heart layout
        // instead of the text view.
        cards.findViewById(R.id.tv_fsr_defautl_2).performClick();
        waitUntil(() -> chatRows(im).getCount() == 2 && "0".equals(item(im, 1).getStatus()));
        assertEquals("慢慢说，我在认真听", lastSent().get("content").getAsString());
        assertEquals("3", lastSent().get("type").getAsString());
        assertEquals(View.VISIBLE, chatRow(im, 1).findViewById(R.id.ll_follow_heart).getVisibility());
        assertEquals(View.GONE, chatRow(im, 1).findViewById(R.id.tv_msg).getVisibility());

        gridItem(im, 2);
        // The custom option opens an input dialog; confirming it empty is refused and the dialog
        // stays up until text is entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fsr_custom_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.btn_confirm_input_dialog).performClick();
        toast("内容不能为空");
        assertTrue(input.isShowing());
        ((TextView) input.findViewById(R.id.et_input_content)).setText("今天你已经很勇敢了");
        input.findViewById(R.id.btn_confirm_input_dialog).performClick();
        waitUntil(() -> chatRows(im).getCount() == 3 && "0".equals(item(im, 2).getStatus()));
        assertEquals("今天你已经很勇敢了", lastSent().get("content").getAsString());
        assertEquals("3", lastSent().get("type").getAsString());
    }

    @Test
    public void picturesFromTheAlbumCameraAndDrawingBoardAreUploadedAndAReceivedOneEnlarges() throws Exception {
        // A 60×40 PNG from the client arrives with a remote address as its content and its width
        // kept.
        ChatApi.clientSendsPicture(backend, MOBILE, XIAOYU, png(60, 40));
        IMActivity im = openChat(openList(), 0).get();
        ChatInfo received = item(im, 0);
        assertTrue(received.getContent().startsWith("https://cdn.example/"));
        assertEquals(60, received.getWidth());

        // Enlarging shows the picture from the image host and sends nothing
        chatRow(im, 0).findViewById(R.id.iv_image).performClick();
        Intent enlarge = started();
        assertEquals(received.getContent(), enlarge.getStringExtra("image"));
        EnlargeImageActivity big = Robolectric.buildActivity(EnlargeImageActivity.class, enlarge).setup().get();
        ImageView shown = big.findViewById(R.id.iv_enlarge_image);
        waitUntil(() -> shown.getDrawable() != null);
        shown.performClick();
        // The enlarge screen's result is fed back to the chat and the looper run, and the chat
        // still has one row, so enlarging sent nothing.
        shadowOf(im).receiveResult(enlarge, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        idle();
        assertEquals(1, chatRows(im).getCount());

        // Album
        ContentValues photo = new ContentValues();
        // A media store row is inserted for the album to list, and a 30×50 PNG is written at the
        // file path that row reports; its folders are made first, as the path may not exist yet.
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "walk.png");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri saved = im.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (Cursor file = im.getContentResolver().query(saved, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            new File(file.getString(0)).getParentFile().mkdirs();
            Files.write(new File(file.getString(0)).toPath(), png(30, 50));
        }
        // Grid position 0 opens the album.
        gridItem(im, 0);
        Intent albumIntent = started();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        // Done with nothing picked is refused.
        click(album, R.id.tv_album_done);
        toast("请选择图片");
        GridView grid = album.findViewById(R.id.gv_album);
        // Grid rows are made before the click, since performItemClick needs the item views.
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        click(album, R.id.tv_album_done);
        Intent picked = shadowOf(album).getResultIntent();
        shadowOf(im).receiveResult(albumIntent, shadowOf(album).getResultCode(), picked);
        // The picked file is the first path in the result's "selectedImage" list.
        assertPictureSent(im, 1, new File(picked.getStringArrayListExtra("selectedImage").get(0)));

        // Camera
        gridItem(im, 1);
        // Grid position 1 starts the camera with the app's own output file in EXTRA_OUTPUT.
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test writes an 80×60 JPEG into that file and answers with RESULT_OK and no data, so
        // the app must read the file it chose.
        Files.write(shot.toPath(), jpeg(80, 60));
        shadowOf(im).receiveResult(camera, Activity.RESULT_OK, null);
        assertPictureSent(im, 2, shot);

        // Drawing board, reached from the card sheet
        gridItem(im, 2);
        // The drawing board is reached from the card sheet rather than from its own grid item.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_fsr_go_text).performClick();
        Intent boardIntent = started();
        NewDrawingBoardActivity board = Robolectric.buildActivity(NewDrawingBoardActivity.class, boardIntent).setup().get();
        click(board, R.id.tv_draw_send);
        // Sending a blank board is refused.
        toast("请先画点内容");
        View canvas = ((FrameLayout) board.findViewById(R.id.fl_draw_board)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One stroke from (20, 20) to (80, 60): down, move and up with the same time stamps.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 60, 0));
        click(board, R.id.tv_draw_send);
        // The board answers with the drawn file's address as the intent's data, and that file is
        // what must be uploaded.
        Intent drawing = shadowOf(board).getResultIntent();
        shadowOf(im).receiveResult(boardIntent, shadowOf(board).getResultCode(), drawing);
        assertPictureSent(im, 3, new File(drawing.getData().getPath()));
    }

    @Test
    public void aRefusedMessageIsMarkedFailedAndSentAgainOnTap() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        IMActivity im = openChat(openList(), 0).get();
        // The next send is refused with a message, so the reply stays in the chat marked "1" and
        // the server stores nothing from the consultant.
        ChatApi.refuseNextSend(backend, "服务器繁忙");
        sendText(im, "我在");
        ChatInfo failed = item(im, 1);
        waitUntil(() -> "1".equals(failed.getStatus()));
        assertEquals(0, sent().size());
        View fail = chatRow(im, 1).findViewById(R.id.iv_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());
        long firstLocalId = failed.getLocal_id();

        // Tapping the fail icon sends the same row again: the chat keeps 2 rows and the server
        // gets one record.
        fail.performClick();
        waitUntil(() -> "0".equals(failed.getStatus()));
        assertEquals(2, chatRows(im).getCount());
        assertEquals(1, sent().size());
        assertEquals("我在", lastSent().get("content").getAsString());
        // The resend goes out with a new local id, one above the first try's.
        assertEquals(firstLocalId + 1, lastSent().get("local_id").getAsLong());
        assertEquals(View.GONE, chatRow(im, 1).findViewById(R.id.iv_fail).getVisibility());
        assertEquals("0", new DBManager(im).queryChatBySnsId(failed.getSns_id()).getStatus());
    }

    @Test
    public void aSendRefusedForALoginElsewhereClosesTheChat() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        IMListActivity list = openList();
        IMActivity im = openChat(list, 0).get();
        // Replacing the account's token on the server makes the phone's token stale; the lock
        // keeps other backend readers from seeing the change half done.
        synchronized (backend) { // the consultant logs in on another phone: this token is no longer good
            backend.find("accounts", "mobile", MOBILE).addProperty("token", backend.newToken());
        }
        sendText(im, "我在");
        toast("此账号在其他手机上登录过,请重新登录!");
        // The refused message is marked failed, both the chat and the chat list close, pushes stop
        // and the server stores nothing from the consultant.
        assertEquals("1", item(im, 1).getStatus());
        assertTrue(im.isFinishing());
        assertTrue(list.isFinishing());
        assertTrue(JPushInterface.isPushStopped(im));
        assertEquals(0, sent().size());
    }

    @Test
    public void aPushBringsNewMessagesIntoTheOpenChatAndTheRedDotsOfTheOthers() {
        Activity main = openMain();
        View dot = main.findViewById(R.id.iv_im_main);
        // The home red dot starts hidden, since nothing was waiting at login.
        assertEquals(View.GONE, dot.getVisibility());
        ChatApi.clientWrites(backend, MOBILE, AJIE, "老师，我想预约");
        // The push broadcast after a new client message makes the home screen show its red dot.
        push();
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        // Tapping the notification opens the chat list
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        IMListActivity list = next(IMListActivity.class);
        ListView rows = list.findViewById(R.id.lv_imlist);
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("1", text(listRow(rows, 0), R.id.tv_im_num));
        IMActivity im = openChat(list, 0).get();
        assertEquals("老师，我想预约", item(im, 0).getContent());
        // Opening the chat marks its messages read on the server.
        waitUntil(() -> !unread(AJIE));

        // Two clients write; one chat is open
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        ChatApi.clientWrites(backend, MOBILE, AJIE, "周三下午可以吗");
        push();
        waitUntil(() -> chatRows(im).getCount() == 2 && rows.getCount() == 2);
        assertEquals("周三下午可以吗", item(im, 1).getContent());
        waitUntil(() -> !unread(AJIE));
        assertTrue(unread(XIAOYU));
        // The list then has two rows: 2002 without a count, 2001 with a count of 1.
        assertEquals("阿杰", text(listRow(rows, 0), R.id.tv_listim_name));
        assertEquals(View.GONE, listRow(rows, 0).findViewById(R.id.tv_im_num).getVisibility());
        assertEquals("小雨", text(listRow(rows, 1), R.id.tv_listim_name));
        assertEquals("1", text(listRow(rows, 1), R.id.tv_im_num));
    }

    @Test
    public void aReceiveAnswerWithoutItsListLeavesTheChatListUp() {
        ChatApi.clientWrites(backend, MOBILE, XIAOYU, "老师您好");
        Activity main = openMain();
        AtomicBoolean asked = new AtomicBoolean();
        // The route is swapped only for this test; the previous route returned here is put back in
        // the finally block so later tests get the usual answer.
        Backend.Route receive = backend.route("/v2/usercenter/receive", request -> {
            asked.set(true);
            return Reply.ok(new JsonObject());
        });
        try {
            IMListActivity list = openList(main);
            // Waiting until the request was made and the AsyncTask pool has no task running, then
            // running the looper, ensures the empty answer has been handled before the count is
            // read.
            waitUntil(() -> asked.get() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            idle();
            // The count from the list's own load stays at 1, so the empty answer did not clear it.
            assertEquals("1", text(listRow(list.findViewById(R.id.lv_imlist), 0), R.id.tv_im_num));
        } finally {
            backend.route("/v2/usercenter/receive", receive);
        }
    }

    // --- the user's path

    /** Logs in; the home screen pulls what came while logged out and shows its red dot when there was any. */
    private static Activity openMain() {
        // The wait for the red dot runs only when some message is unread, since the dot stays
        // hidden otherwise and the wait would never end.
        Activity main = login(MOBILE, PASSWORD);
        if (unread(null)) {
            waitUntil(() -> main.findViewById(R.id.iv_im_main).getVisibility() == View.VISIBLE);
        }
        return main;
    }

    private static IMListActivity openList() {
        return openList(openMain());
    }

    private static IMListActivity openList(Activity main) {
        // The list is read once it has rows, so opening it needs at least one conversation on the
        // server.
        click(main, R.id.home_im);
        IMListActivity list = next(IMListActivity.class);
        ListView rows = list.findViewById(R.id.lv_imlist);
        waitUntil(() -> rows.getCount() > 0);
        return list;
    }

    private static ActivityController<IMActivity> openChat(IMListActivity list, int row) {
        ListView rows = list.findViewById(R.id.lv_imlist);
        // Row views are made before the click; the click only starts IMActivity, which the test
        // builds from the started intent and takes through setup, then runs the looper so posted
        // work completes.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(row);
        ActivityController<IMActivity> chat = Robolectric.buildActivity(IMActivity.class, started()).setup();
        idle();
        return chat;
    }

    private static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] intent = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is kept in a one-element array
        // while waiting for the next started activity.
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendText(IMActivity im, String text) {
        long now = SystemClock.uptimeMillis();
        // The input box gets a touch-down first, as a finger would give it, before the text is
        // typed and sent.
        im.findViewById(R.id.edit_message).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        type(im, R.id.edit_message, text);
        click(im, R.id.btn_send);
    }

    private static void gridItem(IMActivity im, int position) {
        GridView grid = im.findViewById(R.id.gv_select);
        // The picker grid opens from the send-more button only when hidden; its three items are
        // album (0), camera (1) and the card sheet (2).
        if (grid.getVisibility() != View.VISIBLE) {
            click(im, R.id.iv_send);
        }
        waitUntil(() -> grid.getChildCount() == 3);
        grid.getChildAt(position).findViewById(R.id.iv_fuction).performClick();
        // Running the looper lets the item's tap finish what it posts before the test goes on.
        idle();
    }

    private static void push() {
        // The broadcast carries the extra JSON and a notification id as a received notification
        // would; the tests send it after writing new client messages.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"code\":\"10002\"}");
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    private void assertPictureSent(IMActivity im, int position, File picture) throws Exception {
        // Waits until the picture's row exists and is sent; it must then show the local file as a
        // file address.
        waitUntil(() -> chatRows(im).getCount() == position + 1 && "0".equals(item(im, position).getStatus()));
        ChatInfo sent = item(im, position);
        assertEquals("file://" + picture.getPath(), sent.getContent());
        JsonObject stored = lastSent();
        // The server stores a picture as type "1", with the file's width and height read from the
        // file itself.
        assertEquals("1", stored.get("type").getAsString());
        assertEquals(stored.get("sns_id").getAsLong(), sent.getSns_id());
        BufferedImage image = ImageIO.read(picture);
        assertEquals(image.getWidth(), stored.get("width").getAsInt());
        assertEquals(image.getHeight(), stored.get("height").getAsInt());
        // The uploaded bytes are looked up in the backend's files under the content address with
        // its host removed, and must equal the file's bytes.
        String path = stored.get("content").getAsString().replace("https://cdn.example", "");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), backend.files.get(path)));
    }

    // --- what the screens and the server hold

    private static View listRow(ListView rows, int position) {
        // Rows are made first, and the position is shifted by the first visible one because
        // getChildAt counts only the rows on screen.
        shadowOf(rows).populateItems();
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static ListView chatRows(IMActivity im) {
        return im.findViewById(R.id.list);
    }

    private static ChatInfo item(IMActivity im, int position) {
        return (ChatInfo) chatRows(im).getAdapter().getItem(position);
    }

    private static View chatRow(IMActivity im, int position) {
        // The looper runs first so new items are laid out; a row scrolled off screen fails the
        // non-null check.
        idle();
        ListView rows = chatRows(im);
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The consultant's sent messages are the chat records with from "1"; the list is read under
     * the backend's lock, as every other reader here does.
     */
    private static List<JsonObject> sent() {
        List<JsonObject> sent = new ArrayList<>();
        synchronized (backend) {
            for (JsonElement element : backend.list("chats")) {
                if ("1".equals(element.getAsJsonObject().get("from").getAsString())) {
                    sent.add(element.getAsJsonObject());
                }
            }
        }
        return sent;
    }

    private static JsonObject lastSent() {
        List<JsonObject> sent = sent();
        // With nothing sent this throws, since index -1 is out of range.
        return sent.get(sent.size() - 1);
    }

    /** Whether the server still holds an unread message from this client (null: from any). */
    private static boolean unread(String userId) {
        synchronized (backend) {
            for (JsonElement element : backend.list("chats")) {
                JsonObject message = element.getAsJsonObject();
                // A message without a "read" field never counts as unread.
                if ((userId == null || message.get("user_id").getAsString().equals(userId)) && message.has("read") && !message.get("read").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] png(int width, int height) throws Exception {
        return picture(width, height, "png");
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        return picture(width, height, "jpg");
    }

    /**
     * Encodes a blank RGB image of the given size in the named format, to stand for a photo the
     * tests upload or receive.
     */
    private static byte[] picture(int width, int height, String format) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }
}
