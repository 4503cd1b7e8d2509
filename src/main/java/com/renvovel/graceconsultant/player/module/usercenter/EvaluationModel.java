/*
 * Reply for the evaluation list. Unlike HttpCommonModule, it has its own envelope with a String
 * code. data holds the page of reviews, the overall level and the page count. Each review carries
 * four separate int ratings and a text.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import java.util.List;

/**
 * The evaluations users gave the consultant. code is "0" on success. level is the overall
 * rating (0 = none yet); each rating of a list item is 0 to 5.
 */
public class EvaluationModel {

    /**
     * code is a String here, so a success check must compare it with "0" as text, not with the int
     * 0.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        /**
         * An int with a default of 0. The class comment treats 0 as "no rating yet", so a missing
         * value reads the same as no rating.
         */
        private int level;
        private int pageCount;

        public List<ListBean> getList() {
            return list;
        }

        public int getLevel() {
            return level;
        }

        public int getPageCount() {
            return pageCount;
        }

        public static class ListBean {
            private String avatar;
            private String nickname;
            private String add_time;
            /**
             * This and the next three fields are separate ratings. None of them is combined into
             * level in this class.
             */
            private int articulation;
            private int professional_attitude;
            private int professional_level;
            private int effective;
            private String content;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAdd_time() {
                return add_time;
            }

            public int getArticulation() {
                return articulation;
            }

            public int getProfessional_attitude() {
                return professional_attitude;
            }

            public int getProfessional_level() {
                return professional_level;
            }

            public int getEffective() {
                return effective;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
