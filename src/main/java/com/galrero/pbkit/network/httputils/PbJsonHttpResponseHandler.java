/*
 * Turns HTTP response bodies into org.json values and routes them to typed callbacks.
 * sendSuccessMessage parses the body and posts a SUCCESS_JSON_MESSAGE carrying the status, headers
 * and parsed value. handleMessage unpacks that message, and handleSuccessJsonMessage picks the
 * JSONObject or JSONArray overload. A body that fails to parse, or is not JSON, ends in onFailure
 * instead.
 */
package com.galrero.pbkit.network.httputils;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PbJsonHttpResponseHandler extends PbAsyncHttpResponseHandler {
    /**
     * Message codes other than this one are passed on to the base handleMessage.
     */
    protected static final int SUCCESS_JSON_MESSAGE = 100;

    public PbJsonHttpResponseHandler() {
        super();
    }

    /**
     * The headers overload calls this one, which calls the bare overload, so a subclass may
     * override any level. Overriding a higher level without calling super stops the lower ones
     * from running.
     */
    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONArray response) {
        onSuccess(response);
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(statusCode, response);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        onSuccess(statusCode, response);
    }

    @Override
    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        // A 204 gets an empty JSONObject without parsing. An empty body would come back from
        // parseResponse as a String and be reported as a failure.
        if (statusCode != HttpStatus.SC_NO_CONTENT) {
            try {
                Object jsonResponse = parseResponse(responseBody);
                // The payload order (status, headers, value) must match the indices read in
                // handleMessage.
                sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, jsonResponse}));
            } catch (JSONException ex) {
                sendFailureMessage(ex, responseBody);
            }
        } else {
            sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, new JSONObject()}));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case SUCCESS_JSON_MESSAGE:
            Object[] response = (Object[]) msg.obj;
            handleSuccessJsonMessage(((Integer) response[0]).intValue(), (Header[]) response[1], response[2]);
            break;
        default:
            super.handleMessage(msg);
        }
    }

    protected void handleSuccessJsonMessage(int statusCode, Header[] headers, Object jsonResponse) {
        if (jsonResponse instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) jsonResponse);
        } else if (jsonResponse instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) jsonResponse);
        } else {
            // A plain-text body such as OK arrives here as a String and is reported as a
            // JSONException naming java.lang.String. The null cast selects the JSONObject
            // overload.
            onFailure(new JSONException("Unexpected type " + jsonResponse.getClass().getName()), (JSONObject) null);
        }
    }

    /**
     * Only trimmed text starting with a brace or bracket goes to the tokener, which reads one
     * value. Anything else returns as the trimmed String, e.g. " [1,2] " gives a JSONArray and
     * "done" gives "done".
     */
    protected Object parseResponse(String responseBody) throws JSONException {
        Object result = null;
        responseBody = responseBody.trim();
        if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
            result = new JSONTokener(responseBody).nextValue();
        }
        if (result == null) {
            result = responseBody;
        }
        return result;
    }

    @Override
    protected void handleFailureMessage(Throwable e, String responseBody) {
        try {
            if (null != responseBody) {
                Object jsonResponse = parseResponse(responseBody);
                if (jsonResponse instanceof JSONObject) {
                    onFailure(e, (JSONObject) jsonResponse);
                } else if (jsonResponse instanceof JSONArray) {
                    onFailure(e, (JSONArray) jsonResponse);
                } else {
                    onFailure(e, responseBody);
                }
            } else {
                // A null error body goes to the String overload as an empty string.
                onFailure(e, "");
            }
        } catch (JSONException ex) {
            // Text that starts like JSON but does not parse falls back to the raw body.
            onFailure(e, responseBody);
        }
    }
}
