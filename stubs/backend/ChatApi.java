// Stand-in backend (see Backend.java): chat between consultants and their clients. State "chats" holds every
// message as the app reads it {sns_id, counselor_id (the consultant's mobile), user_id (the client), from "0" client /
// "1" consultant, type, content, created_at, width, height, local_id} plus "read" for a client's message. Pictures
// sent are kept in backend.files and served from the image host. A client writes through clientWrites /
// clientSendsPicture, as the client's app would; the push that tells the consultant's app is a broadcast.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ChatApi {

    void register(Backend backend) {
        backend.route("/v2/usercenter/sns-list", this::snsList);
        backend.route("/v2/usercenter/receive", this::receive);
        backend.route("/v2/usercenter/sns-history", this::history);
        backend.route("/v2/usercenter/mark-read", this::markRead);
        backend.route("/v2/usercenter/send", this::send);
    }

    /** A client writes a text to the consultant; returns its sns_id. */
    public static long clientWrites(Backend backend, String mobile, String userId, String text) {
        synchronized (backend) {
            return add(backend, mobile, userId, "0", "0", text).get("sns_id").getAsLong();
        }
    }

    /** A client sends a picture (PNG or JPEG bytes) to the consultant; returns its sns_id. */
    public static long clientSendsPicture(Backend backend, String mobile, String userId, byte[] picture) {
        synchronized (backend) {
            JsonObject message = add(backend, mobile, userId, "0", "1", "");
            picture(backend, message, picture);
            return message.get("sns_id").getAsLong();
        }
    }

    /** The next send is refused with this message (as a server that can't take it right now). */
    public static void refuseNextSend(Backend backend, String msg) {
        synchronized (backend) {
            backend.state.addProperty("chat_refuse", msg);
        }
    }

    /** Conversations, newest first, with the last message; the app counts unread messages itself. */
    private Reply snsList(Request request) {
        JsonObject account = request.account();
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject message : messages(request.backend, account)) {
            last.remove(message.get("user_id").getAsString());
            last.put(message.get("user_id").getAsString(), message);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : last.entrySet()) {
            JsonObject message = entry.getValue();
            JsonObject client = request.backend.find("clients", "user_id", entry.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("user_id", entry.getKey());
            row.addProperty("nickname", client == null ? entry.getKey() : client.get("nickname").getAsString());
            row.addProperty("avatar", client == null ? "" : client.get("avatar").getAsString());
            row.addProperty("unread", String.valueOf(unread(request.backend, account, entry.getKey())));
            // The list shows texts, pictures and calls; a card shows its text
            row.addProperty("type", "3".equals(message.get("type").getAsString()) ? "0" : message.get("type").getAsString());
            row.addProperty("content", message.get("content").getAsString());
            row.addProperty("created_at", new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.get("created_at").getAsLong() * 1000)));
            rows.add(0, row);
        }
        return Reply.ok(rows);
    }

    /** The clients' messages to this consultant after sns_id, oldest first. */
    private Reply receive(Request request) {
        JsonObject account = request.account();
        long after = number(request.param("sns_id"));
        JsonArray list = new JsonArray();
        for (JsonObject message : messages(request.backend, account)) {
            if ("0".equals(message.get("from").getAsString()) && message.get("sns_id").getAsLong() > after) {
                list.add(message);
            }
        }
        return Reply.ok(list(list));
    }

    /** Up to ten messages of one conversation before sns_id (0: the latest), both ways, oldest first. */
    private Reply history(Request request) {
        JsonObject account = request.account();
        long before = number(request.param("sns_id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messages(request.backend, account)) {
            if (message.get("user_id").getAsString().equals(request.param("user_id"))
                    && (before == 0 || message.get("sns_id").getAsLong() < before)) {
                found.add(message);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : found.subList(Math.max(0, found.size() - 10), found.size())) {
            list.add(message);
        }
        return Reply.ok(list(list));
    }

    /** The client's messages up to sns_id are read. */
    private Reply markRead(Request request) {
        JsonObject account = request.account();
        long upTo = number(request.param("sns_id"));
        for (JsonObject message : messages(request.backend, account)) {
            if (message.has("read") && message.get("user_id").getAsString().equals(request.param("user_id"))
                    && message.get("sns_id").getAsLong() <= upTo) {
                message.addProperty("read", true);
            }
        }
        sync(request.backend, account);
        return Reply.ok("1");
    }

    /** The consultant sends a text (type "0"), a card ("3") or, as a multipart file "name", a picture. */
    private Reply send(Request request) {
        JsonObject account = request.account();
        JsonElement refusal = request.backend.state.remove("chat_refuse");
        if (refusal != null) {
            return Reply.fail(110, refusal.getAsString());
        }
        String user = request.param("user_id");
        if (user == null || request.backend.find("clients", "user_id", user) == null) {
            return Reply.fail(111, "用户不存在");
        }
        byte[] picture = request.files.get("name");
        String content = request.param("content");
        if (picture == null && (content == null || content.trim().isEmpty())) {
            return Reply.fail(112, "发送内容为空");
        }
        if (picture != null && size(picture) == null) {
            return Reply.fail(113, "图片格式不正确");
        }
        JsonObject message = add(request.backend, account.get("mobile").getAsString(), user, "1",
                picture != null ? "1" : request.param("type"), content);
        message.addProperty("local_id", number(request.param("local_id")));
        if (picture != null) {
            picture(request.backend, message, picture);
        }
        sync(request.backend, account);
        JsonObject data = new JsonObject();
        data.addProperty("sns_id", message.get("sns_id").getAsString());
        return Reply.ok(data);
    }

    private static JsonObject add(Backend backend, String mobile, String user, String from, String type, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("sns_id", (long) backend.next());
        message.addProperty("counselor_id", mobile);
        message.addProperty("user_id", user);
        message.addProperty("from", from);
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("created_at", System.currentTimeMillis() / 1000);
        message.addProperty("width", 0);
        message.addProperty("height", 0);
        if ("0".equals(from)) {
            message.addProperty("read", false);
        }
        backend.list("chats").add(message);
        JsonObject account = backend.find("accounts", "mobile", mobile);
        if (account != null) {
            sync(backend, account);
        }
        return message;
    }

    /** Keeps the picture on the image host and points the message at it, with its size. */
    private static void picture(Backend backend, JsonObject message, byte[] picture) {
        String path = "/chat/" + message.get("sns_id").getAsString() + ".jpeg";
        backend.files.put(path, picture);
        int[] size = size(picture);
        message.addProperty("content", "https://cdn.example" + path);
        message.addProperty("width", size == null ? 0 : size[0]);
        message.addProperty("height", size == null ? 0 : size[1]);
    }

    private static int[] size(byte[] picture) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception e) {
            return null;
        }
    }

    private static int unread(Backend backend, JsonObject account, String user) {
        int count = 0;
        for (JsonObject message : messages(backend, account)) {
            if (message.has("read") && !message.get("read").getAsBoolean() && message.get("user_id").getAsString().equals(user)) {
                count++;
            }
        }
        return count;
    }

    /** What login hands the app: the last sns_id, the last one before the first unread and the next local_id. */
    private static void sync(Backend backend, JsonObject account) {
        long last = 0, firstUnread = 0, local = -1;
        for (JsonObject message : messages(backend, account)) {
            last = message.get("sns_id").getAsLong();
            if (firstUnread == 0 && message.has("read") && !message.get("read").getAsBoolean()) {
                firstUnread = last;
            }
            if (message.has("local_id")) {
                local = Math.max(local, message.get("local_id").getAsLong());
            }
        }
        account.addProperty("sns_id", String.valueOf(last));
        account.addProperty("unreadSnsId", String.valueOf(firstUnread == 0 ? last : firstUnread - 1));
        account.addProperty("local_id", String.valueOf(local + 1));
    }

    private static List<JsonObject> messages(Backend backend, JsonObject account) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : backend.list("chats")) {
            if (element.getAsJsonObject().get("counselor_id").getAsString().equals(account.get("mobile").getAsString())) {
                mine.add(element.getAsJsonObject());
            }
        }
        return mine;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
