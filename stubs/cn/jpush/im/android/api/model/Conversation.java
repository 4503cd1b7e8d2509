// Stand-in for the JMessage SDK (not served by any registry): the logged-in user's conversation with a group.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;

public class Conversation {
    private final GroupInfo group;

    private Conversation(GroupInfo group) {
        this.group = group;
    }

    public static Conversation createGroupConversation(long groupId) {
        return new Conversation(JMessageClient.getGroup(groupId));
    }

    /** A message from the logged-in user into this group; JMessageClient.sendMessage sends it. */
    public Message createSendMessage(MessageContent content) {
        UserInfo me = JMessageClient.getMyInfo();
        return new Message(new UserInfo(me != null ? me.getUserName() : null, null), group, content);
    }
}
