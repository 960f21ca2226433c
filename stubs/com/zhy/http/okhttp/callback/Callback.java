// Stand-in for okhttputils' Callback (com.zhy): a small working replacement of the members this app
// calls, written for this build. onBefore, inProgress, onError and onResponse run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    /** progress is the fraction done (0..1) of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on a worker thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
