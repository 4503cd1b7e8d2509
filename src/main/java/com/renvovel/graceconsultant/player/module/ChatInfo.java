/*
 * Holds one chat message as a mutable bean: three ids, the user and counselor ids, sender, type,
 * content, a creation timestamp, a read flag, status, pixel width and height, and a flag for
 * showing a time label. DaoSession registers this class with ChatInfoDao, so instances are what
 * that DAO stores and loads. An instance is built either through the all-fields constructor or
 * through the no-argument one followed by setters.
 */
package com.renvovel.graceconsultant.player.module;

public class ChatInfo {
    /**
     * Three separate identifiers are kept in id, local_id and sns_id; nothing here links or checks
     * them against each other, so callers decide which one identifies a message.
     */
    private long id;
    private long local_id;
    private long sns_id;
    private String user_id;
    private String counselor_id;
    private String from;
    private String type;
    private String content;
    private long created_at;
    /**
     * The read flag is kept as an int, not a boolean, and any value passes through unchecked.
     */
    private int isread;
    private String status;
    /**
     * width and height read 0 until set, and nothing here validates them.
     */
    private int width;
    private int height;
    /**
     * Two accessor pairs reach this field: isShowTime/setShowTime and getIsShowTime/setIsShowTime.
     * Both pairs read and write this same field, so each pair sees the other's changes.
     */
    private boolean isShowTime;

    public boolean isShowTime() {
        return isShowTime;
    }

    public int getWidth() {
        return width;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getContent() {
        // Returns an empty string instead of null, so callers can measure or concatenate the
        // content without a null check. toString still prints the raw field, which shows null when
        // content is unset.
        return content != null ? content : "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCounselor_id() {
        return counselor_id;
    }

    public void setCounselor_id(String counselor_id) {
        this.counselor_id = counselor_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(long local_id) {
        this.local_id = local_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSns_id() {
        return sns_id;
    }

    public void setSns_id(long sns_id) {
        this.sns_id = sns_id;
    }

    /**
     * Takes all fourteen fields in declaration order. Swapping two adjacent arguments of the same
     * type, such as id and local_id or width and height, still compiles but stores the values in
     * the wrong fields.
     */
    public ChatInfo(long id, long local_id, long sns_id, String user_id,
            String counselor_id, String from, String type, String content,
            long created_at, int isread, String status, int width, int height,
            boolean isShowTime) {
        this.id = id;
        this.local_id = local_id;
        this.sns_id = sns_id;
        this.user_id = user_id;
        this.counselor_id = counselor_id;
        this.from = from;
        this.type = type;
        this.content = content;
        this.created_at = created_at;
        this.isread = isread;
        this.status = status;
        this.width = width;
        this.height = height;
        this.isShowTime = isShowTime;
    }

    public ChatInfo() {
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    @Override
    public String toString() {
        return "ChatInfo{" +
                "id=" + id +
                ", local_id=" + local_id +
                ", sns_id=" + sns_id +
                ", user_id='" + user_id + '\'' +
                ", counselor_id='" + counselor_id + '\'' +
                ", from='" + from + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", created_at=" + created_at +
                ", isread=" + isread +
                ", status='" + status + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", isShowTime=" + isShowTime +
                '}';
    }

    public boolean getIsShowTime() {
        return this.isShowTime;
    }

    public void setIsShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }


}
