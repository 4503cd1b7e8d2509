// Stand-in backend (see Backend.java): the consultant's settings and profile: charges and fund projects, specialty
// tags, introduction and display name, weekly timing, avatar and password. Each is kept in the account, and each save
// of the first review (charges, tags, introduction) moves the account's "step" on, which check-token and login read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Registers the consultant settings routes. Every handler except reset-password first resolves the
 * token's account, and gets an HTTP 401 without one. Input is checked against numbered failure
 * codes, and accepted values are written straight into the stored account object. The charges,
 * tags and introduction saves each advance the step by one only from the stage before, so a save
 * out of order leaves the step unchanged. Avatars must be one of six presets for the account's sex
 * and are stored with the host prefix. Reset-password needs a registered mobile, a matching 8–16
 * letter-or-digit password and a valid SMS code, then issues a new token.
 */
final class SettingsApi {
    private static final String AVATAR_HOST = "https://cdn.pictures.example/";

    void register(Backend backend) {
        backend.route("/v2/config/get-charges", this::getCharges);
        backend.route("/v2/config/set-charges", this::setCharges);
        backend.route("/v2/config/project-view", this::projectView);
        backend.route("/v2/config/get-tips-lev", this::getTags);
        backend.route("/v1/config/save-advantages", this::saveAdvantages);
        backend.route("/v2/config/save-intros", this::saveIntros);
        backend.route("/v2/config/set-default-name", this::setDefaultName);
        backend.route("/v2/config/setting-view", this::settingView);
        backend.route("/v1/config/set-timing", this::setTiming);
        backend.route("/v1/usercenter/avatar", this::avatars);
        backend.route("/v1/config/save-avatars", this::saveAvatar);
        backend.route("/v2/user/reset-password", this::resetPassword);
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject account, String field) {
        if (!account.has(field)) {
            account.add(field, new JsonArray());
        }
        return account.getAsJsonArray(field);
    }

    /** The first review goes 0 (no price) → 1 (no tags) → 2 (no introduction) → 3 (done); a save only moves it on. */
    private static void passStep(JsonObject account, String from, String to) {
        if (from.equals(text(account, "step"))) {
            account.addProperty("step", to);
        }
    }

    private Reply getCharges(Request request) {
        JsonObject account = request.account();
        JsonArray projects = new JsonArray();
        for (JsonElement element : request.backend.list("fund_projects")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject project = new JsonObject();
            for (String field : new String[]{"project_id", "title", "content", "price"}) {
                project.add(field, source.get(field));
            }
            project.addProperty("is_add", array(account, "projects").contains(source.get("project_id")) ? "1" : "0");
            projects.add(project);
        }
        JsonObject data = new JsonObject();
        data.addProperty("price", text(account, "price"));
        data.addProperty("choose", account.has("choose") ? text(account, "choose") : "0");
        data.addProperty("project_type", "0");
        data.add("project", projects);
        return Reply.ok(data);
    }

    private Reply setCharges(Request request) {
        JsonObject account = request.account();
        double price;
        try {
            price = Double.parseDouble(request.param("price"));
        } catch (RuntimeException e) {
            return Reply.fail(120, "请输入正确的价格");
        }
        if (price < 1 || price > 100) {
            return Reply.fail(121, "倾听价格须在1到100元/分钟之间");
        }
        // the price is kept as given, in yuan a minute, with two decimals
        account.addProperty("price", String.format("%.2f", price));
        account.addProperty("choose", "1".equals(request.param("choose")) ? "1" : "0");
        JsonObject changes = request.body.has("project") ? request.body.getAsJsonObject("project") : new JsonObject();
        JsonArray joined = array(account, "projects");
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            joined.remove(new JsonPrimitive(change.getKey()));
            if ("1".equals(change.getValue().getAsString())) {
                joined.add(change.getKey());
            }
        }
        passStep(account, "0", "1");
        return Reply.ok("1");
    }

    private Reply projectView(Request request) {
        request.account();
        JsonObject project = request.backend.find("fund_projects", "project_id", String.valueOf(request.param("project_id")));
        if (project == null) {
            return Reply.fail(122, "项目不存在");
        }
        JsonObject data = project.deepCopy();
        data.addProperty("price", project.get("price").getAsString());
        return Reply.ok(data);
    }

    private Reply getTags(Request request) {
        request.account();
        return Reply.ok(request.backend.list("tags"));
    }

    private Reply saveAdvantages(Request request) {
        JsonObject account = request.account();
        JsonElement list = request.body.get("advantage");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0 || list.getAsJsonArray().size() > 6) {
            return Reply.fail(123, "请选择1到6项擅长标签");
        }
        for (JsonElement id : list.getAsJsonArray()) {
            JsonObject tag = request.backend.find("tags", "tag_id", id.getAsString());
            if (tag == null || "0".equals(text(tag, "pid"))) {
                return Reply.fail(124, "标签不存在");
            }
        }
        account.add("advantage", list.deepCopy());
        passStep(account, "1", "2");
        return Reply.ok("1");
    }

    /** The display name made of the surname: 王倾听 → 王老师. */
    private static String combinationName(JsonObject account) {
        String realname = text(account, "realname");
        return realname.isEmpty() ? "" : realname.substring(0, 1) + "老师";
    }

    private Reply saveIntros(Request request) {
        JsonObject account = request.account();
        String intro = request.param("intro");
        if (intro == null || intro.trim().isEmpty()) {
            return Reply.fail(125, "个人简介不能为空");
        }
        String realname = request.param("realname");
        if (realname != null && !realname.trim().isEmpty()) {
            account.addProperty("realname", realname.trim());
        }
        account.addProperty("intro", intro);
        passStep(account, "2", "3");
        JsonObject data = new JsonObject();
        data.addProperty("combination_name", combinationName(account));
        data.addProperty("realname", text(account, "realname"));
        return Reply.ok(data);
    }

    /** selected "1" shows the combination name, "0" the real name. */
    private Reply setDefaultName(Request request) {
        JsonObject account = request.account();
        String selected = request.param("selected");
        if (!"0".equals(selected) && !"1".equals(selected)) {
            return Reply.fail(126, "请选择显示的名称");
        }
        account.addProperty("nickname", "1".equals(selected) ? combinationName(account) : text(account, "realname"));
        return Reply.ok("1");
    }

    private static JsonObject item(JsonElement value) {
        JsonObject item = new JsonObject();
        item.add("value", value);
        return item;
    }

    /** The profile as UserImformationInfoNew reads it: every field {value}, advantage {value: [tags]}. */
    private Reply settingView(Request request) {
        JsonObject account = request.account();
        JsonObject data = new JsonObject();
        for (String field : new String[]{"avatar", "nickname", "realname", "sex", "birthday", "intro", "level", "type", "mobile"}) {
            data.add(field, item(new JsonPrimitive(text(account, field))));
        }
        data.add("combination_name", item(new JsonPrimitive(combinationName(account))));
        data.add("reset_pwd", item(new JsonPrimitive("1")));
        JsonArray tags = new JsonArray();
        for (JsonElement id : array(account, "advantage")) {
            tags.add(request.backend.find("tags", "tag_id", id.getAsString()));
        }
        data.add("advantage", item(tags));
        return Reply.ok(data);
    }

    /** The weekly availability, {"a<day 0-6>-<hour 0-23>": "1"}; login answers it as "timing". */
    private Reply setTiming(Request request) {
        JsonObject account = request.account();
        JsonElement timing = request.body.get("timing");
        JsonObject kept = new JsonObject();
        if (timing != null && timing.isJsonObject()) {
            for (String key : timing.getAsJsonObject().keySet()) {
                if (!key.matches("a[0-6]-(1?[0-9]|2[0-3])")) {
                    return Reply.fail(127, "日程格式不正确");
                }
                kept.addProperty(key, "1");
            }
        }
        account.add("timing", kept);
        return Reply.ok("1");
    }

    /** The preset avatars for a sex ("1" man, "2" woman), as paths on the image host. */
    private static JsonArray avatarList(String sex) {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            list.add("/avatar/" + ("1".equals(sex) ? "m" : "f") + i + "_bg.png");
        }
        return list;
    }

    private Reply avatars(Request request) {
        request.account();
        return Reply.ok(avatarList(request.param("sex")));
    }

    private Reply saveAvatar(Request request) {
        JsonObject account = request.account();
        String avatar = request.param("avatar");
        if (avatar == null || !avatarList(text(account, "sex")).contains(new JsonPrimitive(avatar))) {
            return Reply.fail(128, "头像不存在");
        }
        account.addProperty("avatar", AVATAR_HOST + avatar);
        return Reply.ok("1");
    }

    /** Checks the SMS code sent to the number; the new password ends every session (a new token nobody holds). */
    private Reply resetPassword(Request request) {
        String mobile = request.param("mobile");
        JsonObject account = mobile == null ? null : request.backend.find("accounts", "mobile", mobile);
        if (account == null) {
            return Reply.fail(102, "该账户未注册");
        }
        String pwd = request.param("pwd");
        if (pwd == null || !pwd.matches("[A-Za-z0-9]{8,16}")) {
            return Reply.fail(129, "密码格式不正确，请输入8-16位数字或字母");
        }
        if (!pwd.equals(request.param("repwd"))) {
            return Reply.fail(130, "新密码和确认密码不一致");
        }
        if (!AccountApi.useSmsCode(request.backend, mobile, request.param("verify"))) {
            return Reply.fail(106, "验证码错误");
        }
        account.addProperty("password", pwd);
        account.addProperty("token", request.backend.newToken());
        return Reply.ok("1");
    }
}
