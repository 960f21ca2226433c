// Stand-in for okhttputils' RequestCall (com.zhy): a small working replacement of the members this
// app calls, written for this build.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class RequestCall {
    private final OkHttpRequestBuilder<?> mBuilder;

    public RequestCall(OkHttpRequestBuilder<?> builder) {
        mBuilder = builder;
    }

    /** Sends the request; the callback gets the answer on the main thread. */
    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(mBuilder, callback, 0);
    }
}
