/*
 * Declares empty view and presenter interfaces for the wind screen's MVP pairing.
 */
package com.synero.fjfxt_v2.fqxx.mvp.contract;

public interface WindContract {

    interface IView {

    }

    interface IPresenter {

    }
}
