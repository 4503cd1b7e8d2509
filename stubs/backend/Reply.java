// Stand-in backend (see Backend.java): an answer, mostly the app's {code, msg, data} JSON.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** HTTP 200 with {code:0, msg, data}. */
    public static Reply ok(Object data) {
        return json(200, 0, "成功", data);
    }

    /** HTTP 200 with a non-zero code and its message, as the app shows it. */
    public static Reply fail(int code, String msg) {
        return json(200, code, msg, null);
    }

    /** An HTTP error status with a {code, msg} body. */
    public static Reply status(int status, int code, String msg) {
        return json(status, code, msg, null);
    }

    public static Reply json(int status, int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return new Reply(status, "application/json; charset=utf-8", Backend.GSON.toJson(map).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
