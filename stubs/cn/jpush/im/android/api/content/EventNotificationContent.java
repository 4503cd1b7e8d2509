// Stand-in for the JMessage SDK (not served by any registry): a notice from the chat server that
// users joined or left a group.
package cn.jpush.im.android.api.content;

import java.util.List;

import cn.jpush.im.android.api.enums.ContentType;

public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added,
        group_member_exit,
        group_member_removed
    }

    private final EventNotificationType type;
    private final List<String> userNames;

    public EventNotificationContent(EventNotificationType type, List<String> userNames) {
        this.type = type;
        this.userNames = userNames;
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }
}
