// Stand-in backend (see Backend.java): consultation records, reports and warnings.
//
// Reads and extends the "records" HomeApi makes when a call ends (fields: see HomeApi). A report saved here adds
// content, description, type [String] and level [int] to its record and sets is_suggest "1"; the client's payment
// sets paid_status (the amount text, e.g. "10.00元") and amount_paid. Warnings are sent and cleared by HomeApi.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class RecordApi {

    void register(Backend backend) {
        backend.route("/v1/usercenter/log-sheet", this::logSheet);
        backend.route("/v1/usercenter/record", this::record);
        backend.route("/v1/usercenter/report", this::report);
        backend.route("/v1/usercenter/get-suggest", this::suggest);
    }

    /** The consultant's records, newest first: type 1 only the unpaid, 2 only those without a report; paged. */
    private Reply logSheet(Request request) {
        String mobile = request.account().get("mobile").getAsString();
        int type = request.intParam("type", 0);
        int page = Math.max(1, request.intParam("page", 1));
        int size = Math.max(1, request.intParam("page_size", 10));
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : request.backend.list("records")) {
            JsonObject record = element.getAsJsonObject();
            if (mobile.equals(str(record, "mobile")) && (type != 1 || "未付款".equals(str(record, "paid_status")))
                    && (type != 2 || "0".equals(str(record, "is_suggest")))) {
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) {
            list.add(records.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageCount", (records.size() + size - 1) / size);
        data.add("list", list);
        return Reply.ok(data);
    }

    /** The header of the record to write a report on, found by its order. */
    private Reply record(Request request) {
        JsonObject record = mine(request, "order_sn", request.param("order_sn"));
        return record == null ? Reply.fail(190, "咨询记录不存在") : Reply.ok(record);
    }

    /** Saves the report: suggestion, description, problem types with one level each. */
    private Reply report(Request request) {
        JsonObject record = mine(request, "record_id", request.param("record_id"));
        JsonElement types = request.body.get("type");
        JsonElement levels = request.body.get("level");
        String content = request.param("content");
        if (record == null) {
            return Reply.fail(190, "咨询记录不存在");
        }
        if (!"0".equals(str(record, "is_suggest"))) {
            return Reply.fail(191, "报告已提交");
        }
        if (content == null || content.trim().isEmpty() || types == null || !types.isJsonArray() || types.getAsJsonArray().size() == 0
                || levels == null || !levels.isJsonArray() || levels.getAsJsonArray().size() != types.getAsJsonArray().size()) {
            return Reply.fail(192, "报告内容不完整");
        }
        record.addProperty("content", content.trim());
        record.addProperty("description", str(request.body, "description"));
        record.add("type", types);
        record.add("level", levels);
        record.addProperty("is_suggest", "1");
        return Reply.ok("1");
    }

    /** The saved report of a record. */
    private Reply suggest(Request request) {
        JsonObject record = mine(request, "record_id", request.param("record_id"));
        if (record == null || !record.has("content")) {
            return Reply.fail(193, "报告不存在");
        }
        return Reply.ok(record);
    }

    private static JsonObject mine(Request request, String field, String value) {
        String mobile = request.account().get("mobile").getAsString();
        JsonObject record = value == null ? null : request.backend.find("records", field, value);
        return record != null && mobile.equals(str(record, "mobile")) ? record : null;
    }

    /**
     * A record as the service has it after a past call of the client with the consultant, started at createdAt
     * (unix s) and lasting duration seconds; paid is the amount the client paid, or null when unpaid. Returns its id.
     */
    public static String pastRecord(Backend backend, String mobile, String userId, long createdAt, int duration, String paid) {
        synchronized (backend) {
            JsonObject order = new JsonObject();
            order.addProperty("order_sn", "SN" + backend.next());
            order.addProperty("user_id", userId);
            order.addProperty("mobile", mobile);
            order.addProperty("created_at", createdAt);
            order.addProperty("call_at", createdAt);
            backend.list("orders").add(order);
            JsonObject record = HomeApi.record(backend, order, backend.find("clients", "user_id", userId), duration);
            record.addProperty("paid_status", paid == null ? "未付款" : paid + "元");
            record.addProperty("amount_paid", paid == null ? "0" : paid);
            return str(record, "record_id");
        }
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
