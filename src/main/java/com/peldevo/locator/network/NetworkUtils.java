/*
 * Every request goes through enqueue. It starts the call asynchronously and files the Call under
 * the activity that LocatorApp reports as current. On completion it removes the call again and
 * posts the outcome through MainHandler, so callbacks run on the main thread, which needs
 * MainHandler.setup to have run. A 2xx answer reaches onSucceed with the body text; any other
 * status, a transport failure, a failed body read or a cancel reaches onFail. The shared map is
 * guarded by its own lock because OkHttp reports from its worker threads.
 */
package com.peldevo.locator.network;

import android.content.Context;

import com.peldevo.locator.LocatorApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs OkHttp calls and answers their callbacks on the main thread. Each call is remembered under
 * the activity that was current when it started, so cancelRequest can drop that screen's calls.
 */
public class NetworkUtils {

    public interface NetworkCallbacks {
        void onSucceed(String response, int statusCode);

        void onFail(Exception e);
    }

    /**
     * One client serves all requests, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Weak keys let a destroyed activity and its list be collected even when cancelRequest is
     * never called for it.
     */
    private static final Map<Context, List<Call>> contextCalls = new WeakHashMap<>();

    /**
     * Posts the non-null params as a form. callbacks may be null.
     */
    public static Call post(String url, Map<String, String> params, NetworkCallbacks callbacks) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped rather than sent, which is how callers leave optional fields
            // out.
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        return enqueue(new Request.Builder().url(url).post(body.build()).build(), callbacks);
    }

    public static Call get(String url, NetworkCallbacks callbacks) {
        return enqueue(new Request.Builder().url(url).build(), callbacks);
    }

    private static Call enqueue(Request request, final NetworkCallbacks callbacks) {
        final Call call = client.newCall(request);
        // Captured when the call starts, not when the answer arrives, so the call stays filed
        // under the screen that began it; with no current activity the call is not tracked and
        // cancelRequest cannot reach it.
        final Context context = LocatorApp.sharedApp().currentActivity;
        if (context != null) {
            synchronized (contextCalls) {
                List<Call> calls = contextCalls.get(context);
                if (calls == null) {
                    calls = new ArrayList<>();
                    contextCalls.put(context, calls);
                }
                calls.add(call);
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Unfiled before the callback is posted, so a finished call is no longer in the
                // list cancelRequest would cancel.
                forget(context, call);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) callbacks.onFail(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                forget(context, call);
                final int code = response.code();
                final String body;
                try {
                    // string() reads the stream, so the read happens here on the OkHttp thread; a
                    // read failure is sent through onFailure, so the caller still gets a single
                    // onFail.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks == null) return;
                        // For example, 404 becomes onFail with an IOException whose message is
                        // "HTTP 404", while 201 goes to onSucceed with its body.
                        if (code >= 200 && code < 300) {
                            callbacks.onSucceed(body, code);
                        } else {
                            callbacks.onFail(new IOException("HTTP " + code));
                        }
                    }
                });
            }
        });
        return call;
    }

    private static void forget(Context context, Call call) {
        if (context == null) return;
        synchronized (contextCalls) {
            List<Call> calls = contextCalls.get(context);
            if (calls != null) calls.remove(call);
        }
    }

    /**
     * Cancels the calls started while context was the current activity; each still ends in onFail.
     */
    public static void cancelRequest(Context context, boolean cancelSelf) {
        // With cancelSelf false nothing is cancelled and the calls stay filed.
        if (!cancelSelf) return;
        List<Call> calls;
        synchronized (contextCalls) {
            // The whole list is taken out under the lock and cancelled outside it; later forget
            // calls for these calls find no entry and do nothing.
            calls = contextCalls.remove(context);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }
}
