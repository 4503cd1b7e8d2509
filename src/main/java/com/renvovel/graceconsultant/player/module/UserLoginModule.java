/*
 * A login reply envelope whose data carries the token, identifiers and account flags. It also
 * carries the timing map of weekly slots. Every field is read-only here.
 */
package com.renvovel.graceconsultant.player.module;

import java.util.Map;

public class UserLoginModule extends HttpCommonModule {

    private UserLoginInfo data;

    public UserLoginInfo getData() {
        return data;
    }

    public static class UserLoginInfo {
        private String token;
        private String realname;
        private String sns_id;
        private String local_id;
        private String unreadSnsId;
        /**
         * The saved weekly schedule; its keys ("a<day>-<hour>") are the slots.
         */
        private Map<String, Object> timing;
        private String is_cert;
        /**
         * check is an int here, while CheckTokenInfo keeps a field of the same name as a String.
         */
        private int check;
        private String step;
        private String channel;

        public String getToken() {
            return token;
        }

        public String getRealname() {
            return realname;
        }

        public String getSns_id() {
            return sns_id;
        }

        public String getLocal_id() {
            return local_id;
        }

        public String getUnreadSnsId() {
            return unreadSnsId;
        }

        /**
         * The map itself is returned, so a caller that changes it changes this object's timing
         * too.
         */
        public Map<String, Object> getTiming() {
            return timing;
        }

        public String getIs_cert() {
            return is_cert;
        }

        public int getCheck() {
            return check;
        }

        public String getStep() {
            return step;
        }

        public String getChannel() {
            return channel;
        }
    }
}
