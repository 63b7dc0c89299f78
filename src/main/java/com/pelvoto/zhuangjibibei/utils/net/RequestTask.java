/*
 * Posts form parameters asynchronously and turns the JSON reply into an object of the given type,
 * reporting back through one RequestListener call.
 */
package com.pelvoto.zhuangjibibei.utils.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvoto.zhuangjibibei.utils.Constants;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * POST请求，返回的JSON按type解析后在主线程回调
 */
public class RequestTask {

    public static void doPost(String url, final Type type, RequestParams params, final RequestListener listener) {
        // An empty or null URL fails at once on the caller's thread, without starting a request.
        if (TextUtils.isEmpty(url)) {
            listener.onFailure(Constants.ERROR_URL);
            return;
        }
        // A new client per call, each with the configured timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.CONNECTION_TIMEOUT);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Object obj;
                try {
                    obj = new Gson().fromJson(responseString, type);
                } catch (JsonParseException e) {
                    listener.onFailure(e.getMessage());
                    return;
                }
                listener.onSuccess(obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Uses the exception's message when there is one, otherwise the status alone, as
                // in "HTTP 500".
                listener.onFailure(throwable != null ? throwable.getMessage() : "HTTP " + statusCode);
            }
        });
    }
}
