/*
 * Base model whose destory cancels every pending OkHttpUtils request tagged with this instance.
 */
package com.synero.fjfxt_v2.common.base;

import com.zhy.http.okhttp.OkHttpUtils;

public class BaseModelImpl implements BaseModel {

    @Override
    public void destory() {

        // 取消以本对象为标签的网络请求
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
