// Stand-in for the JMessage SDK (not served by any registry): a chat group (a live class's room) and
// its current members, as the in-memory chat server in JMessageClient keeps them.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    private final long groupId;
    private final List<UserInfo> members = new ArrayList<>();

    public GroupInfo(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupID() {
        return groupId;
    }

    public List<UserInfo> getGroupMembers() {
        return members;
    }
}
