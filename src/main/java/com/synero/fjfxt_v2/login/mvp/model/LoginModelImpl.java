/*
 * Login model. Only requestMenuConfig does work here: it fetches the menu configuration with a GET
 * and passes the raw response text or the error message to the callback. The other two methods do
 * nothing in this class.
 */
package com.synero.fjfxt_v2.login.mvp.model;

import com.synero.fjfxt_v2.common.base.BaseModelImpl;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoginModelImpl extends BaseModelImpl implements LoginModel {

    /**
     * 请求登录（菜单配置），以本对象为标签，destory 时取消
     */
    @Override
    public void requestMenuConfig(String url, final IResponseCallBack callBack) {
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the exception's message is passed on, and that message may be null.
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                callBack.onResponse(response);
            }
        });
    }

    /**
     * 菜单图标的下载由 LoginPresenter.downloadMenuIcon 完成
     */
    @Override
    public void downLoadMenuIcon() {
    }

    /**
     * 二次登录由 LoginPresenter.secondLogin（SecondLoginCheck）完成
     */
    @Override
    public void secondLogin() {
    }
}
