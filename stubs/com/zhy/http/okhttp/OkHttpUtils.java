// Stand-in for the okhttputils library (com.zhy): a small working replacement of the members this
// app calls, written for this build. Requests run on okhttp3; callbacks run on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private OkHttpClient mClient;

    private OkHttpUtils(OkHttpClient client) {
        mClient = client;
    }

    /** The client that every later request uses. */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        if (sInstance == null) {
            sInstance = new OkHttpUtils(client);
        } else {
            sInstance.mClient = client;
        }
        return sInstance;
    }

    public static synchronized OkHttpUtils getInstance() {
        return sInstance != null ? sInstance : initClient(new OkHttpClient());
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** Cancels the queued and running calls with this tag; their callbacks are then skipped. */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(OkHttpRequestBuilder<?> builder, final Callback callback, final int id) {
        final Request request;
        try {
            request = builder.request();
        } catch (Exception e) {
            fail(null, e, callback, id);
            return;
        }
        deliver(new Runnable() {
            public void run() {
                callback.onBefore(request, id);
            }
        }, false);
        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e, callback, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is: " + response.code());
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    deliver(new Runnable() {
                        public void run() {
                            if (!call.isCanceled()) callback.onResponse(result, id);
                        }
                    }, true);
                } catch (Exception e) {
                    fail(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final Call call, final Exception e, final Callback<?> callback, final int id) {
        deliver(new Runnable() {
            public void run() {
                if (call == null || !call.isCanceled()) callback.onError(call, e, id);
            }
        }, true);
    }

    /** Runs r on the main thread: at once when already there, unless always posting. */
    public static void deliver(Runnable r, boolean post) {
        if (!post && Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
