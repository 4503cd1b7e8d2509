// Stand-in backend (see Backend.java): live shows. "lives" keeps each live or notice of a consultant with its
// banner, times (unix seconds; notice_time 0 = started at once), rtmp push url, chat group and chat login,
// status (notice, live, ended) and the pings counted while it runs; the share page and the rules page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LiveApi {
    /** Chat group ids are handed out by the chat server and never reused. */
    private long lastGroupId = System.currentTimeMillis() / 1000 * 100;

    void register(Backend backend) {
        backend.route("/v2/live/add-live", this::addLive);
        backend.route("/v2/live/calendar", this::calendar);
        backend.route("/v2/live/start-live", this::startLive);
        backend.route("/v2/live/live-ping", this::ping);
        backend.route("/v2/live/end-live", this::endLive);
        backend.route("/v1/show/share-live", this::sharePage);
        backend.route("/static/rules.html", r -> Reply.html("<html><body><h3>直播规则</h3><ol><li>讲课内容须与心理咨询相关，"
                + "不得发布违法、低俗、广告信息。</li><li>不得在直播中索要联系方式或私下交易。</li><li>观众礼物按平台规则结算至收益。</li>"
                + "<li>违反规则的直播将被关闭，情节严重者取消讲课资格。</li></ol></body></html>"));
    }

    private Reply addLive(Request request) {
        JsonObject account = request.account();
        Backend backend = request.backend;
        long notice = Long.parseLong(request.param("notice_time"));
        JsonObject live = new JsonObject();
        String id = String.valueOf(backend.next());
        live.addProperty("live_id", id);
        live.addProperty("mobile", account.get("mobile").getAsString());
        live.addProperty("title", request.param("title"));
        live.addProperty("intro", request.param("intro"));
        live.addProperty("notice_time", notice);
        live.addProperty("remind_time", Long.parseLong(request.param("remind_time")));
        live.addProperty("rtmp", "rtmp://live.example/live/" + id + "?auth_key=" + backend.newToken());
        live.addProperty("group_id", String.valueOf(++lastGroupId));
        live.addProperty("username", "anchor" + account.get("mobile").getAsString());
        live.addProperty("password", backend.newToken().substring(0, 12));
        live.addProperty("pings", 0);
        if (request.files.containsKey("banner")) {
            live.addProperty("banner", "/live/banner/" + id + ".jpeg");
            backend.files.put("/live/banner/" + id + ".jpeg", request.files.get("banner"));
        }
        live.addProperty("status", notice == 0 ? "live" : "notice");
        if (notice == 0) {
            live.addProperty("started_at", System.currentTimeMillis() / 1000);
        }
        backend.list("lives").add(live);
        return Reply.ok(start(live));
    }

    private static JsonObject start(JsonObject live) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"rtmp", "group_id", "username", "password", "live_id"}) {
            data.add(field, live.get(field));
        }
        return data;
    }

    /** The consultant's notices not yet started, soonest first, ten to a page. */
    private Reply calendar(Request request) {
        String mobile = request.account().get("mobile").getAsString();
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement element : request.backend.list("lives")) {
            JsonObject live = element.getAsJsonObject();
            if (live.get("mobile").getAsString().equals(mobile) && "notice".equals(live.get("status").getAsString())) {
                notices.add(live);
            }
        }
        notices.sort((a, b) -> Long.compare(a.get("notice_time").getAsLong(), b.get("notice_time").getAsLong()));
        int page = request.intParam("page", 1);
        JsonArray list = new JsonArray();
        for (JsonObject live : notices.subList(Math.min(notices.size(), (page - 1) * 10), Math.min(notices.size(), page * 10))) {
            JsonObject row = new JsonObject();
            row.add("title", live.get("title"));
            row.addProperty("created_at", live.get("notice_time").getAsString());
            row.add("live_id", live.get("live_id"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.add("list", list);
        data.addProperty("pageCount", (notices.size() + 9) / 10);
        return Reply.ok(data);
    }

    /** The consultant's own live of the request's live_id in the given status, or null. */
    private static JsonObject own(Request request, String status) {
        JsonObject live = request.backend.find("lives", "live_id", request.param("live_id"));
        boolean ok = live != null && live.get("mobile").getAsString().equals(request.account().get("mobile").getAsString())
                && status.equals(live.get("status").getAsString());
        return ok ? live : null;
    }

    private Reply startLive(Request request) {
        JsonObject live = own(request, "notice");
        if (live == null) {
            return Reply.fail(301, "该预告不存在或已开始");
        }
        live.addProperty("status", "live");
        live.addProperty("started_at", System.currentTimeMillis() / 1000);
        return Reply.ok(start(live));
    }

    private Reply ping(Request request) {
        JsonObject live = own(request, "live");
        if (live == null) {
            return Reply.fail(302, "直播不存在或已结束");
        }
        live.addProperty("pings", live.get("pings").getAsInt() + 1);
        live.addProperty("pinged_at", System.currentTimeMillis() / 1000);
        return Reply.ok(live.get("pings").getAsInt());
    }

    private Reply endLive(Request request) {
        JsonObject live = own(request, "live");
        if (live == null) {
            return Reply.fail(302, "直播不存在或已结束");
        }
        long now = System.currentTimeMillis() / 1000;
        live.addProperty("status", "ended");
        live.addProperty("ended_at", now);
        JsonObject data = new JsonObject();
        data.add("live_id", live.get("live_id"));
        data.addProperty("duration", now - live.get("started_at").getAsLong());
        return Reply.ok(data);
    }

    /** The public page a shared link opens. */
    private Reply sharePage(Request request) {
        JsonObject live = request.backend.find("lives", "live_id", request.param("live_id"));
        if (live == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>课堂不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String status = live.get("status").getAsString();
        String state = "live".equals(status) ? "正在讲课" : "ended".equals(status) ? "课堂已结束"
                : "开课时间 " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(live.get("notice_time").getAsLong() * 1000));
        return Reply.html("<html><body><h3>" + escape(live.get("title").getAsString()) + "</h3><p>" + state + "</p>"
                + (live.has("banner") ? "<img src=\"" + live.get("banner").getAsString() + "\"/>" : "")
                + "<p>" + escape(live.get("intro").getAsString()) + "</p></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
