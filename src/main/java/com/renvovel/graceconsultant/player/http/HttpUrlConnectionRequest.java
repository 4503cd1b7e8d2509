/*
 * A request is built with chained setters. send then runs the blocking HttpURLConnection work in
 * execute on the thread pool and passes its Object[] result to deliver on the main thread. execute
 * turns every outcome into that array, and deliver uses the first element to choose the handler
 * callback. The model class used for parsing comes from the handler's generic type, found by
 * reflection in modelType.
 */
package com.renvovel.graceconsultant.player.http;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One request sent through HttpURLConnection on a background task. The answer is parsed with Gson into the
 * handler's model type (its generic type argument) and handed on on the main thread: success(T) for a status
 * below 400, error(body, response) for an HTTP error, failure(NetworkError) when the network fails; then complete().
 */
public class HttpUrlConnectionRequest implements HttpRequest {

    /**
     * A String body is sent unchanged, and any other object is converted with Gson. Successful
     * answers are parsed back with Gson.
     */
    private static final HttpSerializer JSON = new HttpSerializer() {
        private final Gson gson = new Gson();

        @Override
        public String getContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public String serialize(Object data) {
            return data instanceof String ? (String) data : gson.toJson(data);
        }

        @Override
        public Object deserialize(String data, Class model) {
            return gson.fromJson(data, model);
        }
    };

    private final String method;
    private final Network network;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private URL url;
    private Object data;
    /**
     * The timeout is in milliseconds and applies separately to connecting and to reading, so a
     * whole request can take longer than this.
     */
    private int timeout = 10000;
    private Proxy proxy;
    private String contentType;
    /**
     * A plain ResponseHandler has no type argument. Unless the caller sets another handler, the
     * answer is parsed to Object.
     */
    private ResponseHandler handler = new ResponseHandler();

    public HttpUrlConnectionRequest(String method, String url, Network network) {
        this.method = method;
        this.network = network;
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed address fails here, at construction, rather than when the request is
            // sent.
            throw new IllegalArgumentException(url, e);
        }
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    @Override
    public HttpRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    @Override
    public HttpRequest data(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public HttpRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public HttpRequest proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    @Override
    public HttpRequest contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public HttpRequest handler(ResponseHandler handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public Cancellable send() {
        AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                return HttpUrlConnectionRequest.this.execute();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                deliver(result);
            }
        };
        // The thread-pool executor lets several requests run at once, instead of one after another
        // on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return new AsyncTaskCancellable(task);
    }

    /** Returns {HttpResponse, parsed model or error body} or {NetworkError}. */
    private Object[] execute() {
        // Offline is reported without trying to connect.
        if (network.isOffline()) {
            return new Object[]{NetworkError.Offline};
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = data == null ? null : JSON.serialize(data);
            // A Content-Type is sent when the caller set one or when there is a body. For example,
            // data("{}") with no contentType sends the JSON type.
            if (contentType != null || body != null) {
                connection.setRequestProperty("Content-Type", contentType != null ? contentType : JSON.getContentType());
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // If redirects led to another host, the answer is not read. The thrown exception ends
            // in one of the catches below as a failure.
            if (!url.getHost().equals(connection.getURL().getHost())) {
                throw new NetworkAuthenticationException();
            }
            // For statuses of 400 and up, the body comes on the error stream; getInputStream would
            // throw for them.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in, "gzip".equalsIgnoreCase(connection.getContentEncoding()));
            connection.disconnect();
            HttpResponse response = new HttpResponse(code);
            // For example, a 200 answer gives {response, parsed model}, and a 404 gives {response,
            // raw body text}.
            return new Object[]{response, code < 400 ? JSON.deserialize(text, modelType()) : text};
        } catch (HttpzoidException e) {
            return new Object[]{e.getNetworkError()};
        } catch (UnknownHostException e) {
            return new Object[]{NetworkError.Offline};
        } catch (SocketTimeoutException e) {
            return new Object[]{NetworkError.Timeout};
        } catch (java.net.ProtocolException e) {
            // setRequestMethod, among other calls, throws this when the method name is one
            // HttpURLConnection does not accept.
            return new Object[]{NetworkError.UnsupportedMethod};
        } catch (IOException | RuntimeException e) {
            return new Object[]{NetworkError.Unknown};
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object[] result) {
        try {
            // A NetworkError means there was no HTTP answer. Otherwise the status picks success or
            // error.
            if (result[0] instanceof NetworkError) {
                handler.failure((NetworkError) result[0]);
            } else if (((HttpResponse) result[0]).getCode() < 400) {
                // Both success overloads are called, the second with the response as well, so a
                // handler can override either one.
                handler.success(result[1]);
                handler.success(result[1], (HttpResponse) result[0]);
            } else {
                handler.error((String) result[1], (HttpResponse) result[0]);
            }
        } finally {
            // complete runs after every outcome, even when a callback throws.
            handler.complete();
        }
    }

    private static String read(InputStream in, boolean gzip) throws IOException {
        // A null stream, which getErrorStream gives when there is no body, reads as an empty
        // string.
        if (in == null) {
            return "";
        }
        if (gzip) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8, whatever charset the server declared.
        return bytes.toString("UTF-8");
    }

    /** The type argument the handler's class gives ResponseHandler (e.g. ResHandler&lt;PostModule&gt;), else Object. */
    private Class modelType() {
        // Walks up from the handler's class, stopping before ResponseHandler itself, and takes the
        // first superclass declared with a type argument.
        for (Class c = handler.getClass(); c != null && c != ResponseHandler.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class) argument;
                }
                if (argument instanceof ParameterizedType) {
                    // For an argument such as List<Foo>, only the raw List class is returned, so
                    // the element type is not passed to Gson.
                    return (Class) ((ParameterizedType) argument).getRawType();
                }
            }
        }
        return Object.class;
    }
}
