/*
 * Turns a finished HTTP response into callbacks on the thread the handler belongs to. The request
 * thread calls sendResponseMessage, which decodes the body as UTF-8 text and posts either a
 * success or a failure message. handleMessage later unpacks that message and calls the onSuccess
 * or onFailure overloads, which chain from the most detailed form down to the simplest. Subclasses
 * override the callback level they need, or the send and handle steps to change how responses are
 * read, as PbBinaryHttpResponseHandler does.
 */
package com.galrero.pbkit.network.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Receives the outcome of a PbAsyncHttpClient request. The request thread turns the response into
 * messages (start, success with the body text, failure, finish) that are handled on the looper of
 * the thread that created the handler (the main looper when that thread has none).
 */
public class PbAsyncHttpResponseHandler {
    /**
     * Message kinds carried in Message.what; a subclass adds its own codes outside these values.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;

    private final Handler handler;

    public PbAsyncHttpResponseHandler() {
        // Callbacks run on the creating thread's looper, so a handler built on the main thread
        // reports there. A thread with no looper gets the main looper instead of failing.
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PbAsyncHttpResponseHandler.this.handleMessage(msg);
            }
        };
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    /**
     * handleSuccessMessage calls this three-argument form, and each level passes down one step, so
     * overriding onSuccess(String) alone is enough.
     */
    public void onSuccess(int statusCode, Header[] headers, String content) {
        onSuccess(statusCode, content);
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, headers, responseBody}));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    /**
     * Carries a raw-byte failure body; handleMessage turns it into text with the platform default
     * charset.
     */
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    protected void handleSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        onSuccess(statusCode, headers, responseBody);
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE: {
                Object[] response = (Object[]) msg.obj;
                // The argument order matches the Object[] built in sendSuccessMessage: status,
                // headers, body.
                handleSuccessMessage((Integer) response[0], (Header[]) response[1], (String) response[2]);
                break;
            }
            case FAILURE_MESSAGE: {
                Object[] response = (Object[]) msg.obj;
                Object body = response[1];
                handleFailureMessage((Throwable) response[0], body instanceof byte[] ? new String((byte[]) body) : (String) body);
                break;
            }
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            default:
                break;
        }
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    /**
     * Called on the request thread with the server's response.
     */
    protected void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String body = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The body is read before the status is checked, so error responses still carry
                // their text to onFailure.
                body = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // An unreadable body ends in a failure with no body, whatever the status.
            sendFailureMessage(e, (String) null);
            return;
        }
        // Any code of 300 or above, redirects included, is a failure carrying the status and
        // reason phrase; a code below 300 succeeds with all headers.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
        } else {
            sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
        }
    }
}
