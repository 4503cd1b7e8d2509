/*
 * Describes one row of a consultation-record list. A row is either a section header carrying only
 * groupName, or an item carrying the record fields: order, times, amounts, user names, flags and
 * warning texts. viewType tells the two apart. Every record field is a String kept exactly as set,
 * with no parsing. The no-argument constructor produces items, and the two-argument one takes the
 * header text and view type.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

public class ConsultantRecordInfo {

    /**
     * viewType value for section header rows, while ITEM marks record rows. Other ints can still
     * be stored through the two-argument constructor or setViewType, since nothing checks them.
     */
    public final static int SECETION = 0;
    public final static int ITEM = 1;

    private String warning_description;
    private String warning_tag;
    private String warning;

    private String order_sn;
    private String record_id;

    private String accesstime;
    private String duration;
    private String total;
    private String is_suggest;
    private String user_id;
    private String username;
    private String paid_status;
    private String nickname;
    private String is_comment;
    private String time;

    private int viewType;//item type
    private String groupName;//section value

    public ConsultantRecordInfo() {
        // Defaults to ITEM, so objects built through this constructor and then filled by setters
        // are treated as record rows, not headers.
        viewType = ITEM;
    }

    /**
     * Leaves every record field null. For a header, pass the header text with SECETION, as in new
     * ConsultantRecordInfo(groupName, SECETION). Passing ITEM yields an item row whose fields all
     * stay null until set.
     */
    public ConsultantRecordInfo(String groupName, int viewType) {
        this.groupName = groupName;
        this.viewType = viewType;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getAccesstime() {
        return accesstime;
    }

    public void setAccesstime(String accesstime) {
        this.accesstime = accesstime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getIs_suggest() {
        return is_suggest;
    }

    public void setIs_suggest(String is_suggest) {
        this.is_suggest = is_suggest;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(String is_comment) {
        this.is_comment = is_comment;
    }

    public String getPaid_status() {
        return paid_status;
    }

    public void setPaid_status(String paid_status) {
        this.paid_status = paid_status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWarning_description() {
        return warning_description;
    }

    public void setWarning_description(String warning_description) {
        this.warning_description = warning_description;
    }

    public String getWarning_tag() {
        return warning_tag;
    }

    public void setWarning_tag(String warning_tag) {
        this.warning_tag = warning_tag;
    }

    @Override
    public String toString() {
        // Lists only the order and record fields; the warning texts, time, viewType and groupName
        // are left out. As a result, a header row prints with every listed value null.
        return "ConsultantRecordInfo{" +
                "order_sn='" + order_sn + '\'' +
                ", record_id='" + record_id + '\'' +
                ", accesstime=" + accesstime +
                ", duration='" + duration + '\'' +
                ", total='" + total + '\'' +
                ", is_suggest='" + is_suggest + '\'' +
                ", user_id='" + user_id + '\'' +
                ", username='" + username + '\'' +
                ", paid_status='" + paid_status + '\'' +
                ", nickname='" + nickname + '\'' +
                ", is_comment='" + is_comment + '\'' +
                '}';
    }

}
