// Stand-in for the JMessage SDK (not served by any registry): kinds of conversation (only group chats here).
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    group
}
