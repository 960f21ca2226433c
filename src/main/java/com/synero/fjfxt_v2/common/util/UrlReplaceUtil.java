/*
 * Static string helpers for request URLs. They swap the station-range prefix held in
 * RLBaseActivity, replace placeholder tokens, fill in or drop the atcunit parameter, and append a
 * query suffix.
 */
package com.synero.fjfxt_v2.common.util;

import com.synero.fjfxt_v2.common.base.RLBaseActivity;

import org.apache.commons.lang3.StringUtils;

public class UrlReplaceUtil {

    /**
     * URL前缀替换
     *
     * @param oldUrl
     * @param stationRangePrefix "ALL" 或 "PROVINCE"
     * @return
     */
    public static String replaceUrlPrefix(String oldUrl, String stationRangePrefix) {
        String newUrl = oldUrl;

        // Any other range value returns the URL unchanged. String.replace swaps every occurrence
        // of the prefix.
        if ("ALL".equals(stationRangePrefix))
            newUrl = oldUrl.replace(RLBaseActivity.stationRangePrefixProvince,
                    RLBaseActivity.stationRangePrefixAll);
        else if ("PROVINCE".equals(stationRangePrefix))
            newUrl = oldUrl.replace(RLBaseActivity.stationRangePrefixAll,
                    RLBaseActivity.stationRangePrefixProvince);

        return newUrl;
    }

    public static String replaceUrlParams(String url, String[] paramsKey, String[] paramVal) {
        // Keys and values are paired by index: paramsKey[i] is replaced by paramVal[i].
        return StringUtils.replaceEach(url, paramsKey, paramVal);
    }

    /**
     * 替换URL里面参数
     *
     * @param oldUrl
     * @param atcunit 为空时去掉atcunit参数
     * @return
     */
    public static String replaceUrlParam(String oldUrl, String atcunit) {
        String newUrl;
        // For example, "...&atcunit=@atcunit@" with "QX" becomes "...&atcunit=QX". With an empty
        // or null atcunit, only the exact text "&atcunit=@atcunit@" is removed, so the whole
        // parameter disappears.
        if (!StringUtils.isEmpty(atcunit)) {
            newUrl = StringUtils.replace(oldUrl, "@atcunit@", atcunit);
        } else {
            newUrl = StringUtils.replace(oldUrl, "&atcunit=@atcunit@", "");
        }
        return newUrl;
    }


    public static String addUrlSuffix(String url, String suffix) {
        // The separator is always "&", so the URL is expected to carry a query string already.
        return url + "&" + suffix;
    }

}
