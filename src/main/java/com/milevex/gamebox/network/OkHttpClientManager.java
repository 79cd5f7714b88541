/*
 * Shares one OkHttpClient, one Gson and one main-thread Handler across the app through a lazy
 * singleton. getAsyn and postAsyn build a request and pass it to deliverResult, which enqueues it.
 * On OkHttp's worker thread the response body is parsed into the type captured by the
 * ResultCallback subclass, and the result or any error is posted to the main thread.
 * getContentLength sends a HEAD request and posts the header value the same way, so callbacks can
 * touch views directly.
 */
package com.milevex.gamebox.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * okhttp封装：异步请求，结果按回调的泛型类型解析JSON，并在主线程回调
 */
public class OkHttpClientManager {
    private static OkHttpClientManager mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever worker thread
     * OkHttp finishes on.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public void getAsyn(String url, ResultCallback<?> callback) {
        deliverResult(new Request.Builder().url(url).build(), callback);
    }

    /**
     * Each map entry becomes one form field of a POST body, in the map's iteration order.
     */
    public void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        deliverResult(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Asks for the Content-Length of url (a HEAD request) and hands it on the main thread.
     */
    public void getContentLength(String url, final getContentLength listener) {
        mOkHttpClient.newCall(new Request.Builder().url(url).head().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final Response response) {
                // A missing Content-Length header is reported as -1.
                final long length = Long.parseLong(response.header("Content-Length", "-1"));
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetContentLength(length);
                    }
                });
            }
        });
    }

    /**
     * The raw ResultCallback type lets the parsed Object be passed to onResponse whatever T is.
     */
    private void deliverResult(Request request, final ResultCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Non-2xx codes become an IOException, so they reach onError like network
                    // failures; a 404, for example, gives the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Reading and parsing happen on the worker thread. callback.mType picks the
                    // target type, and a malformed body lands in the catch below.
                    final Object result = mGson.fromJson(response.body().string(), callback.mType);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Covers HTTP errors, body read failures and parse errors. The response's own
                    // request is reported because the outer request variable is not in scope here.
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    /**
     * Posting keeps onError on the main thread, the same as onResponse.
     */
    private void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Meant to be subclassed anonymously with a concrete type. For new
     * ResultCallback<UpdateResult>(){...}, the constructor reads UpdateResult from the generic
     * superclass and stores it in mType for Gson.
     */
    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            // A raw subclass has no type argument to read, so construction fails at once instead
            // of at parse time.
            if (!(superclass instanceof ParameterizedType)) {
                throw new RuntimeException("Missing type parameter.");
            }
            // If T is itself generic, as in ResultCallback<Map<String, String>>, the full
            // parameterized type is kept, so Gson builds a map of strings.
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * Receives the length on the main thread; it is -1 when the header is absent.
     */
    public interface getContentLength {
        void onGetContentLength(long contentLength);
    }
}
