// Stand-in for the okhttputils library (com.zhy): a small working replacement of the members this
// app calls, written for this build. Requests run on okhttp3; callbacks run on the main thread.
// A multipart body reports the fraction sent to the callback's inProgress.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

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
            // A later call replaces the client here, unlike okhttputils, which keeps the first
            // client and ignores later ones.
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
            Request r = builder.request();
            request = r.body() instanceof MultipartBody ? r.newBuilder().post(counting(r.body(), callback, id)).build() : r;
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
                    // No onAfter follows onResponse or onError here, unlike okhttputils, which
                    // calls onAfter once after either of them.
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

    /** The body, handing the fraction written to callback.inProgress on the main thread. */
    private static RequestBody counting(final RequestBody body, final Callback<?> callback, final int id) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(Buffer source, long n) throws IOException {
                        super.write(source, n);
                        done += n;
                        final float progress = done * 1.0f / total;
                        deliver(new Runnable() {
                            public void run() {
                                callback.inProgress(progress, total, id);
                            }
                        }, true);
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }

    private static void fail(final Call call, final Exception e, final Callback<?> callback, final int id) {
        deliver(new Runnable() {
            public void run() {
                // A cancelled call gets no onError here, unlike okhttputils, which reports the
                // cancel to onError as an IOException.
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
