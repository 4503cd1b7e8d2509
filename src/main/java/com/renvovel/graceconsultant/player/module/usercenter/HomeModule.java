/*
 * Carries the home-page reply: HttpCommonModule plus data, a HomeInfo with the consultant's
 * profile, today's figures, balances, notice flags and SIP account. Neither class has setters, so
 * values arrive only through field-level deserialization, and every getter returns exactly what
 * was received. Money and counts stay text, so callers parse them before any arithmetic.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

/**
 * The home page figures of the consultant and the SIP account it registers with.
 */
public class HomeModule extends HttpCommonModule {

    /**
     * Null when the reply carried no data object, so callers check it before reading any figure.
     */
    private HomeInfo data;

    public HomeInfo getData() {
        return data;
    }

    /**
     * is_message / is_warning "1" when there are unread notices / a pending warning; online
     * "1" while the consultant is online.
     */
    public static class HomeInfo {
        private String avatar;
        private String nickname;
        private String username;
        private String todayRecordsCount;
        private String todayIncome;
        private String record;
        private String total_money;
        private String user_money;
        private String is_message;
        private String is_warning;
        private String user_id;
        /**
         * type and level are the only numeric fields; a missing value reads as 0.
         */
        private int type;
        private int level;
        /**
         * voipnumber, voip_add and voip_pass are the SIP account's number, address and password.
         */
        private String voipnumber;
        private String voip_add;
        private String voip_pass;
        private String online;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public String getTodayRecordsCount() {
            return todayRecordsCount;
        }

        public String getTodayIncome() {
            return todayIncome;
        }

        public String getRecord() {
            return record;
        }

        public String getTotal_money() {
            return total_money;
        }

        public String getUser_money() {
            return user_money;
        }

        public String getIs_message() {
            return is_message;
        }

        public String getIs_warning() {
            return is_warning;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }

        public String getVoipnumber() {
            return voipnumber;
        }

        public String getVoip_add() {
            return voip_add;
        }

        public String getVoip_pass() {
            return voip_pass;
        }

        public String getOnline() {
            return online;
        }
    }
}
