// Stand-in backend (see Backend.java): one parsed request: query, and a JSON, form or multipart body.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one request from the raw query and body: multipart parts go to files or text fields, a
 * body starting with { is copied as a JSON object, and any other non-empty text is parsed as a
 * form. param reads the query before the body. account resolves the access-token parameter to a
 * stored account, or throws Unauthorized.
 */
public final class Request {
    public final Backend backend;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** Body fields: the JSON object sent, or the form / multipart text fields. */
    public final JsonObject body = new JsonObject();
    /** Multipart file parts by field name. */
    public final Map<String, byte[]> files = new HashMap<>();

    Request(Backend backend, String method, String path, String rawQuery, String contentType, byte[] raw) {
        this.backend = backend;
        this.method = method;
        this.path = path;
        this.query = Backend.parseQuery(rawQuery);
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (contentType != null && contentType.startsWith("multipart/")) {
            multipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        } else if (!text.isEmpty()) {
            for (Map.Entry<String, String> entry : Backend.parseQuery(text).entrySet()) {
                body.addProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A parameter from the query or the body, or null. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /** The account the access token names; answers HTTP 401 when there is none. */
    public JsonObject account() {
        String token = param("access-token");
        JsonObject account = token == null || token.isEmpty() ? null : backend.find("accounts", "token", token);
        if (account == null) {
            throw new Backend.Unauthorized();
        }
        return account;
    }

    private void multipart(byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                body.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
