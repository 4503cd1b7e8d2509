// Stand-in backend (see Backend.java): notices, refund appeals and evaluations.
// State: "notices" {mobile, message_id, type ("1" system, "2" transaction), content, time, status ("0" unread, "1" read)},
// "refunds" {mobile, complaint_id, user_id, amount_paid, accesstime, cause, refunded_at, status, complaint},
// "evaluations" {mobile, user_id, add_time, articulation, professional_attitude, professional_level, effective, content}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NoticeApi {
    /** Days a consultant has to appeal a refund. */
    static final int APPEAL_DAYS = 7;

    void register(Backend backend) {
        backend.route("/v1/usercenter/message-list", this::messageList);
        backend.route("/v1/usercenter/mark-read", this::markRead);
        backend.route("/v1/usercenter/delete-message", this::deleteMessage);
        backend.route("/v1/usercenter/refund-complaints", this::refundComplaints);
        backend.route("/v1/usercenter/complaints", this::complaints);
        backend.route("/v2/usercenter/evaluate-list", this::evaluateList);
    }

    /** The system posts a notice to the consultant (type "1" system, "2" transaction); returns its id. */
    public static String notice(Backend backend, String mobile, String type, String content) {
        JsonObject notice = new JsonObject();
        notice.addProperty("mobile", mobile);
        notice.addProperty("message_id", String.valueOf(backend.next()));
        notice.addProperty("type", type);
        notice.addProperty("content", content);
        notice.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        notice.addProperty("status", "0");
        backend.list("notices").add(notice);
        return notice.get("message_id").getAsString();
    }

    /** Unread notices of the consultant (the home screen's red dot). */
    public static int unreadCount(Backend backend, String mobile) {
        int count = 0;
        for (JsonObject notice : own(backend, "notices", mobile)) {
            count += "0".equals(notice.get("status").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** A client has a paid consultation refunded; the consultant may appeal for APPEAL_DAYS. Returns the complaint id. */
    public static String refund(Backend backend, String mobile, String userId, String amount, String accesstime, String cause) {
        JsonObject refund = new JsonObject();
        refund.addProperty("mobile", mobile);
        refund.addProperty("complaint_id", String.valueOf(backend.next()));
        refund.addProperty("user_id", userId);
        refund.addProperty("amount_paid", amount);
        refund.addProperty("accesstime", accesstime);
        refund.addProperty("cause", cause);
        refund.addProperty("refunded_at", System.currentTimeMillis() / 1000);
        refund.addProperty("status", "0");
        backend.list("refunds").add(refund);
        return refund.get("complaint_id").getAsString();
    }

    /** Staff decide an appeal: upheld ("4") or rejected ("5"). */
    public static void review(Backend backend, String complaintId, boolean upheld) {
        backend.find("refunds", "complaint_id", complaintId).addProperty("status", upheld ? "4" : "5");
    }

    /** A client rates a consultation (each rating 0-5) with an optional text. */
    public static void evaluate(Backend backend, String mobile, String userId, int articulation, int attitude, int level, int effective, String content) {
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("mobile", mobile);
        evaluation.addProperty("user_id", userId);
        evaluation.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        evaluation.addProperty("articulation", articulation);
        evaluation.addProperty("professional_attitude", attitude);
        evaluation.addProperty("professional_level", level);
        evaluation.addProperty("effective", effective);
        evaluation.addProperty("content", content);
        backend.list("evaluations").add(evaluation);
    }

    private Reply messageList(Request request) {
        String type = request.param("type");
        List<JsonObject> notices = new ArrayList<>();
        for (JsonObject notice : own(request.backend, "notices", request.account().get("mobile").getAsString())) {
            if (type == null || "0".equals(type) || type.equals(notice.get("type").getAsString())) {
                notices.add(notice);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject notice : page(request, notices)) {
            JsonObject item = notice.deepCopy();
            item.remove("mobile");
            list.add(item);
        }
        return Reply.ok(pageData(request, list, notices.size()));
    }

    /** message_id "0" marks every notice read. */
    private Reply markRead(Request request) {
        String id = request.param("message_id");
        boolean found = false;
        for (JsonObject notice : own(request.backend, "notices", request.account().get("mobile").getAsString())) {
            if ("0".equals(id) || notice.get("message_id").getAsString().equals(id)) {
                notice.addProperty("status", "1");
                found = true;
            }
        }
        return found ? Reply.ok("1") : Reply.fail(301, "消息不存在");
    }

    /** message_id is a list of ids; ["0"] deletes every notice. */
    private Reply deleteMessage(Request request) {
        JsonArray ids = request.body.getAsJsonArray("message_id");
        for (JsonObject notice : own(request.backend, "notices", request.account().get("mobile").getAsString())) {
            for (JsonElement id : ids) {
                if ("0".equals(id.getAsString()) || notice.get("message_id").getAsString().equals(id.getAsString())) {
                    request.backend.list("notices").remove(notice);
                }
            }
        }
        return Reply.ok("1");
    }

    private Reply refundComplaints(Request request) {
        List<JsonObject> refunds = own(request.backend, "refunds", request.account().get("mobile").getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject refund : page(request, refunds)) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"complaint_id", "user_id", "amount_paid", "accesstime", "cause", "status"}) {
                item.add(field, refund.get(field));
            }
            JsonObject client = request.backend.find("clients", "user_id", refund.get("user_id").getAsString());
            item.addProperty("nickname", client == null ? "" : client.get("nickname").getAsString());
            item.addProperty("refund_time", String.valueOf(daysLeft(refund)));
            list.add(item);
        }
        return Reply.ok(pageData(request, list, refunds.size()));
    }

    private Reply complaints(Request request) {
        JsonObject refund = request.backend.find("refunds", "complaint_id", request.param("refund_id"));
        if (refund == null || !refund.get("mobile").equals(request.account().get("mobile"))) {
            return Reply.fail(303, "退款记录不存在");
        }
        if (daysLeft(refund) == 0) {
            return Reply.fail(304, "已过申诉期限");
        }
        refund.addProperty("status", "3");
        refund.addProperty("complaint", request.param("complaint"));
        return Reply.ok("1");
    }

    private Reply evaluateList(Request request) {
        List<JsonObject> evaluations = own(request.backend, "evaluations", request.account().get("mobile").getAsString());
        int sum = 0;
        for (JsonObject e : evaluations) {
            sum += e.get("articulation").getAsInt() + e.get("professional_attitude").getAsInt()
                    + e.get("professional_level").getAsInt() + e.get("effective").getAsInt();
        }
        JsonArray list = new JsonArray();
        for (JsonObject evaluation : page(request, evaluations)) {
            JsonObject item = evaluation.deepCopy();
            item.remove("mobile");
            JsonObject client = request.backend.find("clients", "user_id", evaluation.get("user_id").getAsString());
            item.addProperty("nickname", client == null ? "" : client.get("nickname").getAsString());
            item.addProperty("avatar", client == null || !client.has("avatar") ? "" : client.get("avatar").getAsString());
            list.add(item);
        }
        JsonObject data = pageData(request, list, evaluations.size());
        data.addProperty("level", evaluations.isEmpty() ? 0 : Math.round(sum / (4f * evaluations.size())));
        return Reply.ok(data);
    }

    /** Appeal days left: none once appealed or when the period is over. */
    private static long daysLeft(JsonObject refund) {
        if (!"0".equals(refund.get("status").getAsString())) {
            return 0;
        }
        long left = refund.get("refunded_at").getAsLong() + APPEAL_DAYS * 86400L - System.currentTimeMillis() / 1000;
        return left <= 0 ? 0 : (left + 86399) / 86400;
    }

    /** The consultant's entries of a list, newest first. */
    private static List<JsonObject> own(Backend backend, String name, String mobile) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : backend.list(name)) {
            if (mobile.equals(element.getAsJsonObject().get("mobile").getAsString())) {
                own.add(0, element.getAsJsonObject());
            }
        }
        return own;
    }

    private static List<JsonObject> page(Request request, List<JsonObject> all) {
        int size = request.intParam("page_size", 10);
        int from = Math.min(all.size(), (request.intParam("page", 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject pageData(Request request, JsonArray list, int total) {
        int size = request.intParam("page_size", 10);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageCount", (total + size - 1) / size);
        return data;
    }
}
