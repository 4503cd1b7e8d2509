// Stand-in for the JMessage SDK (not served by any registry): base of message contents, with the
// string extras a sender may attach (the live audience's gifts and shares travel as extras).
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    private final Map<String, String> stringExtras = new HashMap<>();

    public abstract ContentType getContentType();

    public Map<String, String> getStringExtras() {
        return stringExtras;
    }
}
