/*
 * Runs HTTP GET and POST requests on a shared worker pool using HttpURLConnection and reports the
 * outcome through a PbAsyncHttpResponseHandler. Every overload funnels into send, except the
 * ResponseHandlerInterface download, which hands off to android-async-http's own client. send
 * opens the connection, applies default headers and then per-request headers, writes any body, and
 * reads the whole response into memory. It wraps the result as an Apache BasicHttpResponse so the
 * handler can judge the status and content type. The handler gets a start message first and a
 * finish message last, with the response or an I/O failure in between.
 */
package com.galrero.pbkit.network.httputils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP requests: each runs on a worker thread and hands the server's response to
 * the handler's sendResponseMessage, which reports back on the handler's looper.
 */
public class PbAsyncHttpClient {
    /**
     * Static, so every client instance shares one cached pool; threads are created as needed and
     * reused once idle.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * In milliseconds, used as both the connect timeout and the read timeout.
     */
    private int timeout = 10 * 1000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A hook for subclasses. Headers returned here are set before per-request ones, so a request
     * header with the same name replaces a default.
     */
    protected Header[] getDefaultHeaders() {
        return null;
    }

    public void get(String url, PbAsyncHttpResponseHandler handler) {
        get(null, url, null, null, handler);
    }

    public void get(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        get(null, url, null, params, handler);
    }

    public void get(Context context, String url, PbAsyncHttpResponseHandler handler) {
        get(context, url, null, null, handler);
    }

    public void get(Context context, String url, Header[] headers, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        String full = url;
        // The query string is joined with & when the URL already has one, so "a?x=1" with "y=2"
        // gives "a?x=1&y=2"; an empty param string leaves the URL unchanged.
        if (params != null && !params.getParamString().isEmpty()) {
            full = url + (url.contains("?") ? "&" : "?") + params.getParamString();
        }
        send("GET", full, headers, null, null, handler);
    }

    /**
     * Download through the android-async-http handlers (e.g. its file handler).
     */
    public void get(Context context, String url, ResponseHandlerInterface handler) {
        // Uses a fresh android-async-http client per call with this client's timeout; this class's
        // pool and default headers do not apply here.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        client.get(context, url, handler);
    }

    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        // Null params send an empty form body, and getBytes uses the platform default charset.
        byte[] body = params == null ? new byte[0] : params.getParamString().getBytes();
        send("POST", url, null, new ByteArrayEntity(body), "application/x-www-form-urlencoded", handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        send("POST", url, null, entity, contentType, handler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        send("POST", url, headers, entity, contentType, handler);
    }

    private void send(final String method, final String url, final Header[] headers, final HttpEntity entity,
                      final String contentType, final PbAsyncHttpResponseHandler handler) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Start is posted before the connection opens.
                handler.sendStartMessage();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    Header[] defaults = getDefaultHeaders();
                    if (defaults != null) {
                        for (Header h : defaults) {
                            conn.setRequestProperty(h.getName(), h.getValue());
                        }
                    }
                    if (headers != null) {
                        for (Header h : headers) {
                            conn.setRequestProperty(h.getName(), h.getValue());
                        }
                    }
                    // Output is enabled only when there is a body, so a GET never writes one.
                    if (entity != null) {
                        conn.setDoOutput(true);
                        if (contentType != null) {
                            conn.setRequestProperty("Content-Type", contentType);
                        }
                        try (OutputStream out = conn.getOutputStream()) {
                            entity.writeTo(out);
                        }
                    }
                    int code = conn.getResponseCode();
                    // Codes of 400 and above read the error stream, which may be null; in that
                    // case the body is empty.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((n = in.read(b)) > 0) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                    }
                    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key; it is skipped
                        // because the status is passed separately.
                        if (e.getKey() == null) {
                            continue;
                        }
                        for (String v : e.getValue()) {
                            response.addHeader(e.getKey(), v);
                        }
                    }
                    // The body is set even when empty, and the connection's content type is
                    // carried onto it.
                    ByteArrayEntity body = new ByteArrayEntity(buf.toByteArray());
                    if (conn.getContentType() != null) {
                        body.setContentType(conn.getContentType());
                    }
                    response.setEntity(body);
                    handler.sendResponseMessage(response);
                } catch (IOException e) {
                    // Connect, timeout and read errors all arrive here as IOException and are
                    // reported with no body.
                    handler.sendFailureMessage(e, (String) null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Finish is posted after the disconnect, on every exit from the try.
                    handler.sendFinishMessage();
                }
            }
        });
    }
}
