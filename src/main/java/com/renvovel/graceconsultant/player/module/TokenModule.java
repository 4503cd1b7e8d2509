/*
 * Reply envelope whose data holds one token string, null unless something fills it.
 */
package com.renvovel.graceconsultant.player.module;

public class TokenModule extends HttpCommonModule {

    private TokenInfo data;

    public TokenInfo getData() {
        return data;
    }

    public static class TokenInfo {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
