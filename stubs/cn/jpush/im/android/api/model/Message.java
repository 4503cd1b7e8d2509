// Stand-in for the JMessage SDK (not served by any registry): a message in a group conversation.
package cn.jpush.im.android.api.model;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

/**
 * Holds a sender, a group and a content, with an id from a shared counter. getTargetType always
 * answers group in this stub, whereas JMessage also reports single chats.
 */
public class Message {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();
    private final UserInfo fromUser;
    private final GroupInfo target;
    private final MessageContent content;

    public Message(UserInfo fromUser, GroupInfo target, MessageContent content) {
        this.fromUser = fromUser;
        this.target = target;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public ConversationType getTargetType() {
        return ConversationType.group;
    }

    public Object getTargetInfo() {
        return target;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }
}
