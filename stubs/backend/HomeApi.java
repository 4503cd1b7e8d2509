// Stand-in backend (see Backend.java): the home screen, status, the online heartbeat, orders and calls.
//
// State kept here (besides these fields of "accounts": status "0" offline / "1" online / "2" busy, heartbeat (unix s),
// level (int), avatar, voipnumber, voip_add, voip_pass: the SIP account the app registers):
// - "clients": the app's end users {user_id, nickname, username, avatar, sex, age, voip (SIP user name),
//   channel_type ("2" = anonymous caller), warning ("0" none, "1" flagged by warning_by (a consultant's mobile) during
//   a call and not handled yet, "2" sent), warning_tag ("a;b"), warning_description}.
// - "orders": {order_sn, user_id, mobile (the consultant; null while offered to all), created_at, call_at (unix s,
//   when the client called), record_id (once get-time made the record)}.
// - "records": one consultation record per answered call, made by get-time: {record_id, order_sn, mobile (consultant),
//   user_id, nickname, username, sex, age, avatar (the client's), created_at (unix s, call start), accesstime
//   ("yyyy-MM-dd"), time ("HH:mm"), duration (int seconds), total ("N次", calls of this client with this consultant),
//   paid_status ("未付款"), amount_paid ("0"), is_suggest ("0"), is_comment ("0"), warning ("0" none, "2" sent),
//   warning_tag ("a;b"), warning_description}. The report (RecordApi) is expected to add content, description,
//   type [String], level [int] and set is_suggest "1"; get-who-call shows the client's last report on the next call.
// Read for the home counters: "trades" {mobile, amount, created_at} and "notices" {mobile, status "0" unread}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class HomeApi {

    void register(Backend backend) {
        backend.route("/v1/usercenter/home", this::home);
        backend.route("/v1/usercenter/status", this::status);
        backend.route("/v1/usercenter/get-counselor-status", this::counselorStatus);
        backend.route("/v1/config/check-heart-online", this::heartbeat);
        backend.route("/v2/usercenter/grab-call", this::grabCall);
        backend.route("/v1/usercenter/get-who-call", this::whoCall);
        backend.route("/v2/usercenter/set-warning", this::setWarning);
        backend.route("/v2/usercenter/warning", this::warning);
        backend.route("/v1/usercenter/get-time", this::getTime);
    }

    private Reply home(Request request) {
        JsonObject account = request.account();
        String mobile = account.get("mobile").getAsString();
        Calendar midnight = Calendar.getInstance();
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
        long today = midnight.getTimeInMillis() / 1000;
        int records = 0, todayRecords = 0;
        for (JsonObject record : mine(request.backend, "records", mobile)) {
            records++;
            todayRecords += record.get("created_at").getAsLong() >= today ? 1 : 0;
        }
        double income = 0, todayIncome = 0, balance = 0;
        for (JsonObject trade : mine(request.backend, "trades", mobile)) {
            double amount = trade.get("amount").getAsDouble();
            balance += amount;
            if (amount > 0) {
                income += amount;
                todayIncome += trade.get("created_at").getAsLong() >= today ? amount : 0;
            }
        }
        String message = "0";
        for (JsonObject notice : mine(request.backend, "notices", mobile)) {
            message = "0".equals(str(notice, "status")) ? "1" : message;
        }
        JsonObject data = new JsonObject();
        for (JsonElement element : request.backend.list("clients")) {
            JsonObject client = element.getAsJsonObject();
            if ("1".equals(str(client, "warning")) && mobile.equals(str(client, "warning_by"))) {
                data.addProperty("is_warning", "1");
                data.addProperty("user_id", str(client, "user_id"));
            }
        }
        data.addProperty("avatar", str(account, "avatar"));
        data.addProperty("nickname", str(account, "nickname"));
        data.addProperty("username", mobile);
        data.addProperty("todayRecordsCount", String.valueOf(todayRecords));
        data.addProperty("todayIncome", String.format("%.2f", todayIncome));
        data.addProperty("record", String.valueOf(records));
        data.addProperty("total_money", String.format("%.2f", income));
        data.addProperty("user_money", String.format("%.2f", balance));
        data.addProperty("is_message", message);
        String cert = str(account, "is_cert");
        boolean refused = account.has("fail_info") && account.getAsJsonArray("fail_info").size() > 0; // QualificationApi
        data.addProperty("type", "0".equals(cert) ? (refused ? 3 : 0) : "2".equals(cert) ? 1 : 2); // 0 not reviewed, 1 in review, 2 passed, 3 refused
        data.addProperty("level", account.has("level") ? account.get("level").getAsInt() : 0);
        for (String field : new String[]{"voipnumber", "voip_add", "voip_pass"}) {
            data.addProperty(field, str(account, field));
        }
        data.addProperty("online", "0".equals(status(account)) ? "0" : "1");
        return Reply.ok(data);
    }

    /** Sets the status: 1 (online) only for a consultant whose qualification passed (else 157). */
    private Reply status(Request request) {
        JsonObject account = request.account();
        String status = request.param("status");
        if (!"0".equals(status) && !"1".equals(status) && !"2".equals(status)) {
            return Reply.fail(150, "状态错误");
        }
        if ("1".equals(status) && !"1".equals(str(account, "is_cert"))) {
            return Reply.fail(157, "您还未通过资质审核,不能上线");
        }
        account.addProperty("status", status);
        return Reply.ok("1");
    }

    private Reply counselorStatus(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status(request.account()));
        return Reply.ok(data);
    }

    /** The online heartbeat: kept while online; a consultant the server holds offline gets an HTTP error. */
    private Reply heartbeat(Request request) {
        JsonObject account = request.account();
        if ("0".equals(status(account))) {
            return Reply.status(403, 403, "您已下线");
        }
        account.addProperty("heartbeat", System.currentTimeMillis() / 1000);
        return Reply.ok("1");
    }

    private Reply grabCall(Request request) {
        JsonObject order = grab(request.backend, request.account().get("mobile").getAsString());
        if (order == null) {
            return Reply.fail(181, "手慢了,订单已被其他咨询师抢走");
        }
        JsonObject client = request.backend.find("clients", "user_id", str(order, "user_id"));
        JsonObject data = new JsonObject();
        data.addProperty("nickname", "2".equals(str(client, "channel_type")) ? "匿名用户" : str(client, "nickname"));
        data.addProperty("avatar", str(client, "avatar"));
        return Reply.ok(data);
    }

    /** Who is calling (by SIP user name): the client, their warning and their last report. */
    private Reply whoCall(Request request) {
        request.account();
        JsonObject client = request.backend.find("clients", "voip", request.param("uservoip"));
        if (client == null) {
            return Reply.fail(183, "未找到来电用户");
        }
        JsonObject last = null;
        for (JsonElement element : request.backend.list("records")) {
            JsonObject record = element.getAsJsonObject();
            if (str(client, "user_id").equals(str(record, "user_id")) && record.has("content")
                    && (last == null || record.get("created_at").getAsLong() >= last.get("created_at").getAsLong())) {
                last = record;
            }
        }
        boolean warned = "2".equals(str(client, "warning"));
        JsonObject data = new JsonObject();
        for (String field : new String[]{"user_id", "channel_type", "nickname", "avatar"}) {
            data.addProperty(field, str(client, field));
        }
        data.addProperty("tag", warned ? str(client, "warning_tag") : "");
        data.addProperty("description", warned ? str(client, "warning_description") : "");
        data.addProperty("warning_button", warned ? "0" : "1");
        data.addProperty("lastSuggest", last == null ? "" : str(last, "content"));
        data.addProperty("suggest_description", last == null ? "" : str(last, "description"));
        data.addProperty("format_time", last == null ? "" : str(last, "accesstime"));
        data.add("type", last != null && last.has("type") ? last.get("type") : new JsonArray());
        data.add("level", last != null && last.has("level") ? last.get("level") : new JsonArray());
        return Reply.ok(data);
    }

    /** Flags a client during a call: the warning is pending until sent or cleared (home shows it meanwhile). */
    private Reply setWarning(Request request) {
        JsonObject account = request.account();
        JsonObject client = request.backend.find("clients", "user_id", request.param("user_id"));
        if (client == null) {
            return Reply.fail(184, "用户不存在");
        }
        client.addProperty("warning", "1");
        client.addProperty("warning_by", account.get("mobile").getAsString());
        return Reply.ok("1");
    }

    /** type "1" sends a warning (tag "a,b" and/or description) about the client and the record; "0" clears it. */
    private Reply warning(Request request) {
        JsonObject account = request.account();
        JsonObject client = request.backend.find("clients", "user_id", request.param("user_id"));
        String recordId = request.param("record_id");
        JsonObject record = recordId == null ? null : request.backend.find("records", "record_id", recordId);
        if (client == null || recordId != null && (record == null || !str(record, "mobile").equals(str(account, "mobile")))) {
            return Reply.fail(184, "用户不存在");
        }
        String type = request.param("type");
        String tag = request.param("tag") == null ? "" : request.param("tag").trim().replace(',', ';');
        String description = request.param("description") == null ? "" : request.param("description").trim();
        if (!"1".equals(type) && !"0".equals(type)) {
            return Reply.fail(185, "预警类型错误");
        }
        if ("1".equals(type) && tag.isEmpty() && description.isEmpty()) {
            return Reply.fail(186, "请至少选填一个");
        }
        boolean send = "1".equals(type);
        for (JsonObject object : record == null ? new JsonObject[]{client} : new JsonObject[]{client, record}) {
            object.addProperty("warning", send ? "2" : "0");
            object.addProperty("warning_tag", send ? tag : "");
            object.addProperty("warning_description", send ? description : "");
        }
        client.remove("warning_by");
        return Reply.ok("1");
    }

    /** The call with this client (uservoip) has ended: its consultation record, made on the first ask. */
    private Reply getTime(Request request) {
        Backend backend = request.backend;
        String mobile = request.account().get("mobile").getAsString();
        JsonObject client = backend.find("clients", "voip", request.param("uservoip"));
        JsonObject order = null;
        for (JsonElement element : backend.list("orders")) {
            JsonObject o = element.getAsJsonObject();
            if (client != null && mobile.equals(str(o, "mobile")) && str(client, "user_id").equals(str(o, "user_id")) && o.has("call_at")
                    && (order == null || o.get("call_at").getAsLong() >= order.get("call_at").getAsLong())) {
                order = o;
            }
        }
        if (order == null) {
            return Reply.fail(182, "通话已取消");
        }
        if (order.has("record_id")) {
            return Reply.ok(backend.find("records", "record_id", str(order, "record_id")));
        }
        long start = order.get("call_at").getAsLong();
        return Reply.ok(record(backend, order, client, (int) (System.currentTimeMillis() / 1000 - start)));
    }

    /** Makes the consultation record of the order's call (started at its call_at), unpaid and without report. */
    static JsonObject record(Backend backend, JsonObject order, JsonObject client, int duration) {
        String mobile = str(order, "mobile");
        long start = order.get("call_at").getAsLong();
        int total = 1;
        for (JsonObject r : mine(backend, "records", mobile)) {
            total += str(client, "user_id").equals(str(r, "user_id")) ? 1 : 0;
        }
        JsonObject record = new JsonObject();
        record.addProperty("record_id", String.valueOf(backend.next()));
        record.addProperty("order_sn", str(order, "order_sn"));
        record.addProperty("mobile", mobile);
        for (String field : new String[]{"user_id", "nickname", "username", "sex", "age", "avatar"}) {
            record.addProperty(field, str(client, field));
        }
        record.addProperty("created_at", start);
        record.addProperty("accesstime", String.format("%tF", start * 1000));
        record.addProperty("time", String.format("%tR", start * 1000));
        record.addProperty("duration", duration);
        record.addProperty("total", total + "次");
        record.addProperty("paid_status", "未付款");
        record.addProperty("amount_paid", "0");
        record.addProperty("is_suggest", "0");
        record.addProperty("is_comment", "0");
        record.addProperty("warning", "0");
        record.addProperty("warning_tag", "");
        record.addProperty("warning_description", "");
        backend.list("records").add(record);
        order.addProperty("record_id", str(record, "record_id"));
        return record;
    }

    /** A client places an order, offered to the online consultants (the test then offers it through the SIP stand-in). */
    public static String placeOrder(Backend backend, String userId) {
        return str(order(backend, userId, null), "order_sn");
    }

    private static JsonObject order(Backend backend, String userId, String mobile) {
        synchronized (backend) {
            JsonObject order = new JsonObject();
            order.addProperty("order_sn", "SN" + backend.next());
            order.addProperty("user_id", userId);
            order.addProperty("mobile", mobile);
            order.addProperty("created_at", System.currentTimeMillis() / 1000);
            backend.list("orders").add(order);
            return order;
        }
    }

    /** A consultant takes the oldest order still on offer; null when there is none (it was grabbed already). */
    public static JsonObject grab(Backend backend, String mobile) {
        synchronized (backend) {
            for (JsonElement element : backend.list("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (str(order, "mobile").isEmpty()) {
                    order.addProperty("mobile", mobile);
                    return order;
                }
            }
            return null;
        }
    }

    /**
     * The client calls the consultant, about their open order with them (else a new one): returns the client's SIP
     * user name, which the SIP network (the SIP stand-in's "incoming_call") shows to the consultant's phone.
     */
    public static String call(Backend backend, String userId, String mobile) {
        synchronized (backend) {
            JsonObject order = null;
            for (JsonElement element : backend.list("orders")) {
                JsonObject o = element.getAsJsonObject();
                order = userId.equals(str(o, "user_id")) && mobile.equals(str(o, "mobile")) && !o.has("record_id") ? o : order;
            }
            order = order == null ? order(backend, userId, mobile) : order;
            order.addProperty("call_at", System.currentTimeMillis() / 1000);
            return str(backend.find("clients", "user_id", userId), "voip");
        }
    }

    private static String status(JsonObject account) {
        return account.has("status") ? account.get("status").getAsString() : "0";
    }

    private static List<JsonObject> mine(Backend backend, String list, String mobile) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : backend.list(list)) {
            if (mobile.equals(str(element.getAsJsonObject(), "mobile"))) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    /** A field as text, "" when absent or null. */
    private static String str(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
