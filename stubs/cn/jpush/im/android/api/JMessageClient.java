// Stand-in for the JMessage SDK (not served by any registry): the chat server is kept in memory here.
// Groups (live class rooms), their members and messages live in this class; the members' side of the
// chat comes in through the stand-in entries at the bottom (joinGroup, leaveGroup, receiveGroupMessage),
// which deliver a MessageEvent to the registered receivers' onEvent(MessageEvent) on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static final Map<Long, GroupInfo> groups = new HashMap<>();
    private static final Map<Long, List<Message>> groupMessages = new HashMap<>();
    private static UserInfo myInfo;

    public static void init(Context context) {
    }

    /** The stand-in never shows notifications, whatever the mode. */
    public static void setNotificationMode(int mode) {
    }

    /** Any non-empty user name and password log in; the answer comes on the main thread. */
    public static void login(String userName, String password, final BasicCallback callback) {
        final boolean ok = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
        if (ok) myInfo = new UserInfo(userName, null);
        post(() -> callback.gotResult(ok ? 0 : 1, ok ? "Success" : "user name or password is empty"));
    }

    public static void logout() {
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void unregisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /** Stores the message in its group; the sender gets no event for its own message. */
    public static void sendMessage(Message message) {
        messagesOf(((GroupInfo) message.getTargetInfo()).getGroupID()).add(message);
    }

    public static GroupInfo getGroup(long groupId) {
        GroupInfo group = groups.get(groupId);
        if (group == null) groups.put(groupId, group = new GroupInfo(groupId));
        return group;
    }

    private static List<Message> messagesOf(long groupId) {
        List<Message> list = groupMessages.get(groupId);
        if (list == null) groupMessages.put(groupId, list = new ArrayList<>());
        return list;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void deliver(UserInfo from, long groupId, MessageContent content) {
        Message message = new Message(from, getGroup(groupId), content);
        messagesOf(groupId).add(message);
        MessageEvent event = new MessageEvent(message);
        for (Object receiver : receivers) {
            try {
                receiver.getClass().getMethod("onEvent", MessageEvent.class).invoke(receiver, event);
            } catch (NoSuchMethodException | IllegalAccessException ignored) {
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            }
        }
    }

    // ---- Stand-in entries: what the other members (the live audience) do on the chat server ----

    /** Every message of the group so far, sent or received, oldest first. */
    public static List<Message> getGroupMessages(long groupId) {
        return new ArrayList<>(messagesOf(groupId));
    }

    /** User userName joins the group; receivers get a group_member_added notification. */
    public static void joinGroup(final long groupId, final String userName, final String nickname) {
        post(() -> {
            List<UserInfo> members = getGroup(groupId).getGroupMembers();
            members.removeIf(u -> u.getUserName().equals(userName));
            members.add(new UserInfo(userName, nickname));
            deliver(new UserInfo(userName, nickname), groupId, new EventNotificationContent(
                    EventNotificationType.group_member_added, Collections.singletonList(userName)));
        });
    }

    /** User userName leaves the group; receivers get a group_member_exit notification. */
    public static void leaveGroup(final long groupId, final String userName) {
        post(() -> {
            getGroup(groupId).getGroupMembers().removeIf(u -> u.getUserName().equals(userName));
            deliver(new UserInfo(userName, null), groupId, new EventNotificationContent(
                    EventNotificationType.group_member_exit, Collections.singletonList(userName)));
        });
    }

    /**
     * User userName sends a text into the group; extras (may be null) ride along as string extras,
     * e.g. a gift {title, username, avatar, img} or a share {type: "2", username}.
     */
    public static void receiveGroupMessage(final long groupId, final String userName, final String nickname,
                                           final String text, final Map<String, String> extras) {
        post(() -> {
            TextContent content = new TextContent(text);
            if (extras != null) content.getStringExtras().putAll(extras);
            deliver(new UserInfo(userName, nickname), groupId, content);
        });
    }
}
