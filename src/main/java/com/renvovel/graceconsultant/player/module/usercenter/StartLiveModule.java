/*
 * Response wrapper whose data is a StartLive, which holds an rtmp address, live id, username,
 * password and group id as strings. data is null until set.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import com.renvovel.graceconsultant.player.module.HttpCommonModule;

public class StartLiveModule extends HttpCommonModule {

    private StartLive data;

    public StartLive getData() {
        return data;
    }

    public void setData(StartLive data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so each instance keeps a reference to an enclosing
     * StartLiveModule. Code must therefore create one with module.new StartLive(). Its five fields
     * are plain strings with no checks and read null until set.
     */
    public class StartLive {

        private String rtmp;
        private String live_id;
        private String username;
        private String password;
        private String group_id;

        public String getRtmp() {
            return rtmp;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }

        public String getLive_id() {
            return live_id;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }
}
