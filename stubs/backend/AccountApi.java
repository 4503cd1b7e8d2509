// Stand-in backend (see Backend.java): accounts, the token check, login, registration and the Alipay binding.
package backend;

import com.google.gson.JsonObject;

public final class AccountApi {

    void register(Backend backend) {
        backend.route("/v2/user/check-token", this::checkToken);
        backend.route("/v2/user/login", this::login);
        backend.route("/v1/config/binding-alipay", this::bindAlipay);
        backend.route("/v1/user/sendsms", this::sendSms);
        backend.route("/v2/user/dynamic-login", this::dynamicLogin);
        backend.route("/v1/user/check-mobile", this::checkMobile);
        backend.route("/v2/user/register-or-binding", this::register);
    }

    private Reply checkToken(Request request) {
        String token = request.param("access-token");
        JsonObject account = token == null ? null : request.backend.find("accounts", "token", token);
        if (account == null) {
            return Reply.fail(401, "登录已失效,请重新登录");
        }
        JsonObject data = new JsonObject();
        for (String field : new String[]{"type", "token", "is_cert", "check", "step", "sex"}) {
            data.add(field, account.get(field));
        }
        return Reply.ok(data);
    }

    private Reply login(Request request) {
        JsonObject account = request.backend.find("accounts", "mobile", request.param("username"));
        if (account == null) {
            return Reply.fail(102, "该账户未注册");
        }
        if (!account.get("password").getAsString().equals(request.param("password"))) {
            return Reply.fail(103, "密码错误");
        }
        return Reply.ok(loginData(request.backend, account));
    }

    private Reply dynamicLogin(Request request) {
        String mobile = request.param("mobile");
        JsonObject account = request.backend.find("accounts", "mobile", mobile);
        if (account == null) {
            return Reply.fail(102, "该账户未注册");
        }
        if (!useSmsCode(request.backend, mobile, request.param("verify"))) {
            return Reply.fail(106, "验证码错误");
        }
        return Reply.ok(loginData(request.backend, account));
    }

    /** Code 0 when no account has the number yet. */
    private Reply checkMobile(Request request) {
        if (request.backend.find("accounts", "mobile", request.param("mobile")) != null) {
            return Reply.fail(107, "该手机号已注册");
        }
        return Reply.ok(null);
    }

    /** A new account: not yet qualified (is_cert "0"), no Alipay bound, no setup step done. */
    private Reply register(Request request) {
        String mobile = request.param("mobile");
        String pwd = request.param("pwd");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Reply.fail(105, "手机号格式不正确");
        }
        if (request.backend.find("accounts", "mobile", mobile) != null) {
            return Reply.fail(107, "该手机号已注册");
        }
        if (pwd == null || !pwd.matches("[A-Za-z0-9]{8,16}")) {
            return Reply.fail(108, "密码格式不正确，请输入8-16位数字或字母");
        }
        if (!pwd.equals(request.param("repwd"))) {
            return Reply.fail(109, "两次输入的密码不一致");
        }
        if (!useSmsCode(request.backend, mobile, request.param("verify"))) {
            return Reply.fail(106, "验证码错误");
        }
        JsonObject account = new JsonObject();
        String[] fields = {"mobile", mobile, "password", pwd, "token", request.backend.newToken(), "type", "0", "realname", "",
                "nickname", "", "sex", "", "is_cert", "0", "check", "0", "step", "0", "channel", "1", "sns_id", "", "local_id", "", "unreadSnsId", ""};
        for (int i = 0; i < fields.length; i += 2) {
            account.addProperty(fields[i], fields[i + 1]);
        }
        account.add("timing", new JsonObject());
        request.backend.list("accounts").add(account);
        JsonObject data = new JsonObject();
        data.add("token", account.get("token"));
        return Reply.ok(data);
    }

    /** Issues a six-digit code to the number, as an SMS would; the phone's owner reads it with smsCode. */
    private Reply sendSms(Request request) {
        String tel = request.param("tel");
        if (tel == null || !tel.matches("1\\d{10}")) {
            return Reply.fail(105, "手机号格式不正确");
        }
        if (!request.backend.state.has("sms")) {
            request.backend.state.add("sms", new JsonObject());
        }
        request.backend.state.getAsJsonObject("sms").addProperty(tel, String.format("%06d", new java.util.Random().nextInt(1000000)));
        return Reply.ok("1");
    }

    /** The code last sent to the number, or null. */
    public static String smsCode(Backend backend, String mobile) {
        JsonObject sms = backend.state.getAsJsonObject("sms");
        return sms == null || !sms.has(mobile) ? null : sms.get(mobile).getAsString();
    }

    /** Whether the code is the one last sent to the number; a code is good for one use. */
    static boolean useSmsCode(Backend backend, String mobile, String code) {
        String sent = smsCode(backend, mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        backend.state.getAsJsonObject("sms").remove(mobile);
        return true;
    }

    private Reply bindAlipay(Request request) {
        JsonObject account = request.account();
        String alipay = request.param("account");
        if (alipay == null || alipay.trim().isEmpty()) {
            return Reply.fail(104, "账号不能为空");
        }
        account.addProperty("alipay", alipay.trim());
        account.addProperty("check", "1");
        return Reply.ok("1");
    }

    /** Logging in gives the account a new token, so a session on another phone ends (HTTP 401 there). */
    static JsonObject loginData(Backend backend, JsonObject account) {
        account.addProperty("token", backend.newToken());
        JsonObject data = new JsonObject();
        for (String field : new String[]{"token", "realname", "sns_id", "local_id", "unreadSnsId", "timing", "is_cert", "step", "channel"}) {
            data.add(field, account.get(field));
        }
        data.addProperty("check", account.get("check").getAsInt());
        return data;
    }
}
