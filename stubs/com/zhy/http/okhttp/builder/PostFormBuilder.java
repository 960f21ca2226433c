// Stand-in for okhttputils' PostFormBuilder (com.zhy): a small working replacement of the members
// this app calls, written for this build. Params only: a url-encoded form; with files: multipart.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<Object[]> mFiles = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        mFiles.add(new Object[]{name, filename, file});
        return this;
    }

    /** Each entry is a file part named key, with the map key as its file name. */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> e : files.entrySet()) {
            addFile(key, e.getKey(), e.getValue());
        }
        return this;
    }

    @Override
    public Request request() {
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : mFiles) {
                String type = URLConnection.getFileNameMap().getContentTypeFor((String) f[1]);
                multi.addFormDataPart((String) f[0], (String) f[1], RequestBody.create(
                        MediaType.parse(type != null ? type : "application/octet-stream"), (File) f[2]));
            }
            body = multi.build();
        }
        return start().url(url).post(body).build();
    }
}
