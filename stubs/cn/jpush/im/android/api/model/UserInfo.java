// Stand-in for the JMessage SDK (not served by any registry): a chat user.
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;
    private String nickname;

    public UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
