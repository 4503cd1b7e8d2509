/*
 * These tests call HttpUtil's GET and POST helpers against the local backend, each with a
 * ResHandler whose callbacks append to the shared events list, "complete" last. Each test blocks
 * until "complete" appears and then checks what came before it. The cases are: the JSON parsed
 * into the handler's model type, login issuing a fresh token, an HTTP 401 reaching error() and
 * sending the login broadcast, and an unresolvable host reaching failure() with Offline.
 */
package com.renvovel.graceconsultant.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.CheckTokenModule;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.UserLoginModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The http layer's rules, through util.HttpUtil as the screens call it, against the backend stand-in. */
public class HttpUtilTest extends AppHarness {
    /**
     * JUnit 4 makes a new test instance per test method, so this list starts empty in each test.
     */
    private final List<Object> events = new ArrayList<>();

    @Test
    public void getParsesTheModelOfTheHandlersType() {
        // The backend's token check answers only for a token stored on an account, so this seeded
        // token must still belong to MOBILE's account.
        HttpUtil.httpGet("https://api.service.example/v2/user/check-token?access-token=seed-token-" + MOBILE, null,
                new ResHandler<CheckTokenModule>() {
                    @Override
                    public void success(CheckTokenModule data) {
                        events.add(data);
                    }

                    @Override
                    public void complete() {
                        events.add("complete");
                    }
                });
        waitUntil(() -> events.contains("complete"));
        // Only success() and complete() add here, so index 0 holds the model; the cast fails if
        // HttpUtil parsed a different type.
        CheckTokenModule module = (CheckTokenModule) events.get(0);
        assertEquals(0, module.getCode());
        assertEquals("1", module.getData().getIs_cert());
    }

    @Test
    public void postSendsTheParamAsAJsonBody() {
        Map<String, String> params = new HashMap<>();
        params.put("username", MOBILE);
        params.put("password", PASSWORD);
        HttpUtil.http("https://api.example/v2/user/login", params, new ResHandler<UserLoginModule>() {
            @Override
            public void success(UserLoginModule data) {
                events.add(data);
            }

            @Override
            public void complete() {
                events.add("complete");
            }
        });
        waitUntil(() -> events.contains("complete"));
        UserLoginModule module = (UserLoginModule) events.get(0);
        assertEquals(0, module.getCode());
        // Login stores a new token on the account before replying, so the reply matches the stored
        // token and no longer the seed one.
        assertEquals(backend.find("accounts", "mobile", MOBILE).get("token").getAsString(), module.getData().getToken());
        assertNotEquals("seed-token-" + MOBILE, module.getData().getToken());
    }

    @Test
    public void http401ReachesErrorAndSendsTheLoginBroadcast() {
        Map<String, String> params = new HashMap<>();
        params.put("account", "someone@example.com");
        // "expired" matches no account, so the backend answers HTTP 401 instead of a JSON error
        // code.
        HttpUtil.http("https://api.example/v1/config/binding-alipay?access-token=expired", params, new ResHandler<PostModule>() {
            @Override
            public void error(String error, HttpResponse response) {
                // Calling super first keeps ResHandler's own error handling in the run.
                super.error(error, response);
                events.add(response.getCode());
            }

            @Override
            public void complete() {
                events.add("complete");
            }
        });
        waitUntil(() -> events.contains("complete"));
        // The literal 401 boxes to Integer, so this passes only if getCode() recorded an int 401.
        assertEquals(401, events.get(0));
        // Robolectric's shadow application records sent broadcasts; the first must be the login
        // one.
        assertEquals(Constant.BROADCAST_LOGIN, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        toast("此账号在其他手机上登录过,请重新登录!");
    }

    @Test
    public void anUnreachableHostReachesFailure() {
        // A host under ".invalid" never resolves, so the request fails before any HTTP status
        // exists.
        HttpUtil.httpGet("https://nowhere.invalid/v1/usercenter/home", null, new ResHandler<PostModule>() {
            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                events.add(error);
            }

            @Override
            public void complete() {
                events.add("complete");
            }
        });
        waitUntil(() -> events.contains("complete"));
        assertEquals(NetworkError.Offline, events.get(0));
        toast("网络不能连接");
        // Index 1 means complete() ran after exactly one failure() and after no other callback.
        assertTrue(events.indexOf("complete") == 1);
    }
}
