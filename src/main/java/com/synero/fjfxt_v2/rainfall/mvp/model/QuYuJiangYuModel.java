package com.synero.fjfxt_v2.rainfall.mvp.model;

import com.synero.fjfxt_v2.common.base.BaseModelImpl;

/**
 * 区域降雨的 model。QuYuJiangYuContract 只定义了 IView 与 IPresenter，
 * 请求由 DistributionPresenter 通过 UrlCache 发出，这里不另加方法。
 */
public class QuYuJiangYuModel extends BaseModelImpl {
}
