// Stand-in for the JMessage SDK (not served by any registry): result of a chat-server call (code 0 = success).
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
