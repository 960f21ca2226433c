/*
 * Network operations the login presenter hands off, such as fetching menu configuration.
 */
package com.synero.fjfxt_v2.login.mvp.model;

import com.synero.fjfxt_v2.common.net.IResponseCallBack;

public interface LoginModel {
    void requestMenuConfig(String url, IResponseCallBack callBack);

    void downLoadMenuIcon();

    void secondLogin();
}
