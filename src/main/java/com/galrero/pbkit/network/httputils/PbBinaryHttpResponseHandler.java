/*
 * Handles responses whose body must stay as bytes, such as images. Before reading the body, it
 * requires exactly one Content-Type header whose value matches one of the allowed patterns.
 * Successes are posted under this class's own message code with the raw bytes, and failures keep
 * their byte body, so the byte[] overloads of onSuccess and onFailure are called. Start and finish
 * messages still go through the base class.
 */
package com.galrero.pbkit.network.httputils;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Response handler for binary bodies: only a response whose Content-Type matches one of the
 * allowed types (regular expressions) succeeds, with the body bytes.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {
    /**
     * Lies outside the base codes 0 to 3, so handleMessage can tell a binary success apart.
     */
    protected static final int SUCCESS_BINARY_MESSAGE = 100;
    /**
     * These are regular expressions matched against the whole header value with Pattern.matches.
     * So "image/png" rejects "image/png; charset=x", while a pattern such as "image/png.*" accepts
     * both.
     */
    private String[] mAllowedContentTypes = new String[]{"image/jpeg", "image/png"};

    public PbBinaryHttpResponseHandler() {
        super();
    }

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        // Runs the default constructor first so the looper handler is set up, then replaces the
        // default types.
        this();
        this.mAllowedContentTypes = allowedContentTypes;
    }

    public void onSuccess(byte[] binaryData) {
    }

    public void onSuccess(int statusCode, byte[] binaryData) {
        onSuccess(binaryData);
    }

    public void onFailure(Throwable error, byte[] binaryData) {
        onFailure(error);
    }

    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        sendMessage(obtainMessage(SUCCESS_BINARY_MESSAGE, new Object[]{statusCode, responseBody}));
    }

    @Override
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_BINARY_MESSAGE: {
                Object[] response = (Object[]) msg.obj;
                onSuccess((Integer) response[0], (byte[]) response[1]);
                break;
            }
            case FAILURE_MESSAGE: {
                Object[] response = (Object[]) msg.obj;
                Object body = response[1];
                // A String body coming from the base failure path reaches onFailure(Throwable,
                // byte[]) as null.
                onFailure((Throwable) response[0], body instanceof byte[] ? (byte[]) body : null);
                break;
            }
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    protected void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        // A missing or repeated Content-Type fails at once with the status code, before the body
        // is read.
        if (contentTypeHeaders.length != 1) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), (byte[]) null);
            return;
        }
        String contentType = contentTypeHeaders[0].getValue();
        boolean allowed = false;
        for (String type : mAllowedContentTypes) {
            if (Pattern.matches(type, contentType)) {
                allowed = true;
                break;
            }
        }
        // The type is checked before the status, so an error page of another type fails as not
        // allowed rather than with its reason phrase.
        if (!allowed) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed!"), (byte[]) null);
            return;
        }
        byte[] body = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                body = EntityUtils.toByteArray(entity);
            }
        } catch (IOException e) {
            sendFailureMessage(e, (byte[]) null);
            return;
        }
        // Follows the same status rule as the base class: a code of 300 or above fails, carrying
        // the bytes read.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
        } else {
            sendSuccessMessage(status.getStatusCode(), body);
        }
    }
}
