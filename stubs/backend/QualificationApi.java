// Stand-in backend (see Backend.java): uploads and the qualification review. An account's review state is kept in its
// own fields, which check-token, login and the home screen answer: is_cert ("0" not passed, "1" passed, "2" a review
// pending, first or upgrade), level (1-3, the grade passed) and fail_info (the reasons of a refusal; with is_cert "0",
// home shows the review as refused). The reviewing staff acts through pass and refuse.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

public final class QualificationApi {

    void register(Backend backend) {
        backend.route("/v1/usercenter/file-upload", this::upload);
        backend.route("/v1/usercenter/check-certificate", this::checkCertificate);
        backend.route("/v1/usercenter/get-fail-info", this::failInfo);
    }

    /** Keeps each picture sent (Base64) as a file, served back on GET under the path answered. */
    private Reply upload(Request request) {
        request.account();
        JsonElement images = request.body.get("imgFile");
        if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) {
            return Reply.fail(106, "请选择图片");
        }
        JsonArray data = new JsonArray();
        for (JsonElement image : images.getAsJsonArray()) {
            if (image.isJsonNull() || image.getAsString().isEmpty()) {
                return Reply.fail(107, "图片读取失败");
            }
            byte[] bytes = Base64.getDecoder().decode(image.getAsString());
            String path = "upload/" + request.backend.next() + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
            request.backend.files.put("/" + path, bytes);
            JsonObject item = new JsonObject();
            item.addProperty("path", path);
            data.add(item);
        }
        return Reply.ok(data);
    }

    /** Queues a review: a first one needs the ID card too; an upgrade may name the level sought, above the one passed. */
    private Reply checkCertificate(Request request) {
        JsonObject account = request.account();
        boolean passed = level(account) > 0;
        JsonElement certificate = request.body.get("certificate");
        if (certificate == null || !certificate.isJsonArray() || certificate.getAsJsonArray().size() == 0
                || !uploaded(request, certificate.getAsJsonArray().get(0))) {
            return Reply.fail(108, "请提交资格证证明");
        }
        if (!passed && !uploaded(request, request.body.get("identity_card"))) {
            return Reply.fail(108, "请提交身份证证明");
        }
        String target = request.param("level");
        if (target != null && (Integer.parseInt(target) < 1 || Integer.parseInt(target) >= level(account))) {
            return Reply.fail(109, "只能申请高于当前等级的资格证");
        }
        account.addProperty("is_cert", "2");
        account.add("fail_info", new JsonArray());
        return Reply.ok("1");
    }

    private static boolean uploaded(Request request, JsonElement path) {
        return path != null && !path.isJsonNull() && request.backend.files.containsKey("/" + path.getAsString());
    }

    private static int level(JsonObject account) {
        return account.has("level") ? account.get("level").getAsInt() : 0;
    }

    private Reply failInfo(Request request) {
        JsonObject account = request.account();
        JsonObject data = new JsonObject();
        data.addProperty("level", level(account));
        data.add("content", account.has("fail_info") ? account.get("fail_info") : new JsonArray());
        return Reply.ok(data);
    }

    /** The reviewing staff passes the account's review, with the grade its certificate proves. */
    public static void pass(Backend backend, String mobile, int level) {
        synchronized (backend) {
            JsonObject account = backend.find("accounts", "mobile", mobile);
            account.addProperty("is_cert", "1");
            account.addProperty("level", level);
        }
    }

    /** The reviewing staff refuses the account's review with its reasons: not passed until a new review passes. */
    public static void refuse(Backend backend, String mobile, String... reasons) {
        synchronized (backend) {
            JsonObject account = backend.find("accounts", "mobile", mobile);
            account.addProperty("is_cert", "0");
            account.add("fail_info", Backend.GSON.toJsonTree(reasons));
        }
    }
}
