/*
 * View contract a presenter uses to report errors and show or hide loading.
 */
package com.synero.fjfxt_v2.common.base;

public interface BaseView {

    void showError(String msg);

    void showLoading(String msg);

    void hideLoading();
}
