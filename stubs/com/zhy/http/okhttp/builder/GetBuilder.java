// Stand-in for okhttputils' GetBuilder (com.zhy): a small working replacement of the members this
// app calls, written for this build. The params go into the query string.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public Request request() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            u.addQueryParameter(e.getKey(), e.getValue());
        }
        return start().url(u.build()).build();
    }
}
