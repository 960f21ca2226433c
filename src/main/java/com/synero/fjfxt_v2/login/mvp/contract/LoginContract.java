/*
 * Splits the login screen into a view and a presenter. The view exposes form fields, launch flags
 * (scheme, skip, guest auto login) and dialogs, and the presenter runs the login flows, app
 * selection and post-login downloads. LoginPresenter implements Presenter and drives a
 * LoginActivity through these calls, reading form values from it and sending results back as
 * dialogs or navigation.
 */
package com.synero.fjfxt_v2.login.mvp.contract;

import com.synero.fjfxt_v2.common.scheme.SchemeBean;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LoginContract {
    /**
     * Besides form getters and setters, the view reports how it was launched. isAutoLogin in the
     * presenter checks the scheme first, then skip, then guest auto login.
     */
    interface View {
        void setEditLoginName(String userName);

        void setEditLoginPassword(String password);

        void setEditNameError(boolean isError);

        void setEditPasswordError(boolean isError);

        void setPasswordCheck(boolean isChecked);

        void setAreaName(String areaName);

        void clearEditLoginData();

        String getEditLoginName();

        String getEditLoginPassword();

        boolean isEditNull();

        boolean isRememberPassword();

        SchemeBean getScheme();

        boolean isGuestAutoLogin();

        boolean isSkipLogin();

        void showErrorDialog(String errorMsg);

        void showNoAppDialog();

        void showWaitingDialog(boolean isShow);

        void hideWaitingDialog();

        void showAppChoiceDialog(String[] items, JSONArray jsonApp);

        /**
         * The presenter passes MainActivity as target, and the waiting flag depends on whether the
         * logo was already cached.
         */
        void toTarget(boolean isPostExecuteWaiting, boolean isShowVersionDialog, Class<?> target);

        void initLoginData();

        void showMainLogo(String logoPath);
    }

    /**
     * LoginPresenter chains these calls as login, validateLogin, choiceApp, saveApp, downloadLogo,
     * downloadMenuIcon and, for the province account, secondLogin.
     */
    interface Presenter {
        void saveLoginData();

        boolean isProvince();

        boolean isGuest();

        boolean isAutoLogin();

        void login();

        void validateLogin();

        void downloadLogo(JSONObject obj);

        void downloadMenuIcon(JSONObject obj, boolean isShowWaiting);

        void secondLogin(boolean isShowWaiting);

        void choiceApp(JSONArray jsonApp);

        void saveApp(JSONArray jsonApp, int which);
    }

}
