/*
 * Builds rainfall request URLs from app-configured templates and the fragment's current
 * parameters, fetches them through UrlCache, and sends the results back to the fragment. getLvl
 * has to run first. It sorts the selected code into a basin or administrative level and stores
 * that in mLvl, which getAreaAndBasinUrl, dealData and the title helpers all read. requestAvg
 * sends one request per URL in the level's map and collects the responses in a shared result map.
 * Only when every key has answered does dealData turn them into titled sections for
 * refreshAvgRain, while requestExtreme and requestRadar are single independent fetches that
 * refresh their own view areas.
 */
package com.synero.fjfxt_v2.rainfall.mvp.presenter;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.fjfxt_v2.rainfall.DistributionFragment;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.QuYuJiangYuContract;
import com.synero.fjfxt_v2.rainfall.mvp.model.QuYuJiangYuModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.synero.common.androidutils.EncodeUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback calls mView directly, and all request parameters (times, filter, code, station
 * range) come from the fragment's getParamBean at the moment a URL is built.
 */
public class DistributionPresenter implements QuYuJiangYuContract.IPresenter {
    private DistributionFragment mView;
    private QuYuJiangYuModel mModel;

    /**
     * Level from the last getLvl call. It starts at LVL_NONE, for which getAreaAndBasinUrl puts no
     * URLs in its map.
     */
    private int mLvl = QuYuJiangYuConfig.LVL_NONE;

    public DistributionPresenter(DistributionFragment mView) {
        this.mView = mView;
        mModel = new QuYuJiangYuModel();
    }

    /**
     * 请求 极大值 数据
     */
    @Override
    public void requestExtreme() {
        // The loading indicator is shown only once a non-empty URL exists, so an empty template
        // leaves the extreme area untouched.
        String url = getExtremeUrl();

        if (StringUtils.isEmpty(url)) {
            return;
        }

        mView.showLoading(QuYuJiangYuConfig.URL_AREA_EXTREAME);

        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mView.refreshExtreme(response);
                mView.hideLoading(QuYuJiangYuConfig.URL_AREA_EXTREAME);
            }

            @Override
            public void onError(String response) {
                JSONObject obj = JsonUtil.toJSONObject(response);
                String error = "";
                // Android throws when getString is called on a fragment with no activity. So the
                // localized prefix is skipped while the fragment is detached, and only the server
                // message is shown.
                if (mView.getActivity() != null) {
                    error = mView.getString(R.string.error);
                }

                mView.showError(QuYuJiangYuConfig.URL_AREA_EXTREAME, error + "\n" + obj.optString("message"));
            }
        });
    }

    /**
     * 雷达数据
     */
    @Override
    public void requestRadar() {
        // Same flow as requestExtreme but keyed by URL_RADAR_RAINFALL, so the loading and error
        // states of the two areas stay separate.
        String url = getRadarRainUrl();
        if(StringUtils.isEmpty(url)) {
            return;
        }

        mView.showLoading(QuYuJiangYuConfig.URL_RADAR_RAINFALL);

        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mView.refreshRadar(response);
                mView.hideLoading(QuYuJiangYuConfig.URL_RADAR_RAINFALL);

            }

            @Override
            public void onError(String response) {
                JSONObject obj = JsonUtil.toJSONObject(response);
                String error = "";
                if (mView.getActivity() != null) {
                    error = mView.getString(R.string.error);
                }

                mView.showError(QuYuJiangYuConfig.URL_RADAR_RAINFALL, error + "\n" + obj.optString("message"));
            }
        });

    }


    /**
     * 请求区域平均数据
     */
    @Override
    public void requestAvg() {
        // Picks the error key for this round: every failing request is reported under the same
        // average key, whichever URL actually failed.
        boolean isArea = QuYuJiangYuConfig.DISHI.equals(mView.getParamBean().getFilterType());

        // Resetting these three fields starts a new round; the identity of the new result map is
        // what marks the round.
        avgRainArray = new JSONArray();

        totalAvg = "";

        result = new HashMap<>();
        // Each callback keeps this reference. If requestAvg runs again before responses arrive,
        // result points to a new map, and late responses from the old round fail the identity
        // check and are dropped.
        final HashMap round = result;

        HashMap<String, String> urlMap = getAreaAndBasinUrl();

        // With no URLs (for example mLvl still LVL_NONE), bindData gets empty strings. Then the
        // zero-size map matches the empty result, so dealData still runs and hides loading.
        if (urlMap == null || urlMap.size() == 0) {
            bindData("", "");
            return;
        }

        Iterator<Map.Entry<String, String>> i = urlMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = i.next();
            final String key = entry.getKey().toString();
            final String value = entry.getValue().toString();
            mView.showLoading(key);

            UrlCache.getNetData(value, new IResponseCallBack() {
                @Override
                public void onResponse(String response) {
                    if (round == result) {
                        bindData(key, response);
                    }
                }

                @Override
                public void onError(String response) {
                    // An error adds nothing to result, so for that round the size check in
                    // bindData never reaches the map size and dealData is not called.
                    JSONObject obj = JsonUtil.toJSONObject(response);
                    String error = "";
                    if (mView.getActivity() != null) {
                        error = mView.getString(R.string.error);
                    }

                    mView.showError(isArea ? QuYuJiangYuConfig.URL_DISHI_AVG : QuYuJiangYuConfig.URL_LIUYU_AVG, error + "\n" + obj.optString("message"));
                }
            });

        }

    }

    /**
     * Sections built by dealData for the current round; requestAvg recreates it.
     */
    private JSONArray avgRainArray;
    private String totalAvg;
    /**
     * Responses of the current round, keyed by URL key. Replacing it in requestAvg invalidates
     * pending callbacks from older rounds.
     */
    private HashMap result;

    /**
     * Rebuilds the URL map from mLvl and the current parameters and stores the response only under
     * a key present in that map. It calls dealData once the count of stored responses equals the
     * count of URLs. Example: at LVL_DISHI_XIAN the map has two keys, so the first response is
     * only stored and the second triggers dealData.
     */
    private void bindData(String type, String response) {
        HashMap<String, String> urlMap = getAreaAndBasinUrl();
        Iterator<Map.Entry<String, String>> i = urlMap.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = i.next();
            String key = entry.getKey().toString();
            if (type.equals(key)) {
                result.put(key, response);
            }
        }

        if (urlMap.size() == result.size()) {
            dealData(result);
        }
    }

    private void dealData(HashMap<String, String> result) {
        String totalAvgStr;
        // Basin levels take the overall average from the basin average response; every other level
        // takes it from the administrative one.
        if (mLvl == QuYuJiangYuConfig.LVL_LIUYU_1 || mLvl == QuYuJiangYuConfig.LVL_LIUYU || mLvl == QuYuJiangYuConfig.LVL_LIUYU_2 || mLvl == QuYuJiangYuConfig.LVL_LIUYU_3) {
            totalAvgStr = result.get(QuYuJiangYuConfig.URL_LIUYU_AVG);
        } else {
            totalAvgStr = result.get(QuYuJiangYuConfig.URL_DISHI_AVG);
        }
        // The total is worked out before the loop because the max section title needs it. It uses
        // "val" of the first data element, or "0" when the data array is empty, formatted with the
        // "#0.0" pattern.
        JSONArray totalAvgarray = showAvgMax3Value(totalAvgStr);
        String drp;
        if (JsonUtil.getLength(totalAvgarray) == 0) {
            drp = "0";
        } else {
            drp = totalAvgarray.optJSONObject(0).optString("val");
        }
        totalAvg = NumberUtil.format(drp, "#0.0");

        // HashMap iteration order decides the order in which sections are appended. The plain
        // average keys match none of the checks below and add no section.
        Iterator<Map.Entry<String, String>> i = result.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = i.next();
            String type = entry.getKey().toString();
            String response = entry.getValue().toString();

            // 市级别
            if (type == QuYuJiangYuConfig.URL_DISHI_AVG_3) {
                // Each section gets a type tag, an extrema title from the view and a data array,
                // and is appended only when that array is non-empty.
                JSONObject child1 = new JSONObject();
                try {

                    child1.put("type", "shi_avg");
                    child1.put("extrema", mView.getAvgTitle(type, showAvgMax3Title("")));
                    JSONArray array = showAvgMax3Value(response);
                    if (JsonUtil.getLength(array) != 0) {
                        child1.put("data", array);
                        avgRainArray.put(child1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //流域级别
            if (type == QuYuJiangYuConfig.URL_LIUYU_AVG_3) {
                JSONObject child2 = new JSONObject();
                try {
                    // In the administrative view this response comes from the province-level basin
                    // request. Passing "other" forces the basin title instead of the city or
                    // county title that mLvl would pick.
                    String avgMax3Title = showAvgMax3Title(mView.getParamBean().getFilterType().equals(QuYuJiangYuConfig.DISHI) ? "other" : "");
                    String avgTitle = mView.getAvgTitle(type, avgMax3Title);
                    child2.put("type", "ly_avg");
                    child2.put("extrema", avgTitle);
                    JSONArray array = showAvgMax3Value(response);
                    if (JsonUtil.getLength(array) != 0) {
                        child2.put("data", array);
                        avgRainArray.put(child2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 极大值
            if (type == QuYuJiangYuConfig.URL_DISHI_MAX_3 || type == QuYuJiangYuConfig.URL_LIUYU_MAX_3) {
                JSONObject child3 = new JSONObject();
                try {

                    child3.put("type", "max");
                    // The max title also receives the area being shown and the formatted total
                    // average.
                    child3.put("extrema", mView.getAvgTitle(type, mView.getParamBean().getShowArea(), totalAvg));
                    JSONArray array = showAvgMax3Value(response);
                    if (JsonUtil.getLength(array) != 0) {
                        child3.put("data", array);
                        avgRainArray.put(child3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs once per entry with the array built so far, so the view receives the growing
            // list and gets the full one on the last pass.
            mView.refreshAvgRain(avgRainArray);
        }

        // Uses an empty key, unlike the per-URL keys passed to showLoading in requestAvg.
        mView.hideLoading("");
    }


    /**
     * Fills the start time, end time and filter placeholders of the AREA_EXTREME_NEW template. The
     * result then goes through UrlReplaceUtil with the atcunit value, and finally through the
     * station-range prefix step.
     */
    @Override
    public String getExtremeUrl() {
        String areaExtreme = mView.getAppExtString("AREA_EXTREME_NEW");
        areaExtreme = UrlReplaceUtil.replaceUrlParams(areaExtreme, new String[]{"@st@", "@et@", "@filter@"},
                new String[]{mView.getParamBean().getStartTime(), mView.getParamBean().getEndTime(), mView.getParamBean().getFilter()});

        areaExtreme = UrlReplaceUtil.replaceUrlParam(areaExtreme, mView.getParamBean().getAtcunit());

        // 修改url
        return UrlReplaceUtil.replaceUrlPrefix(areaExtreme, mView.getParamBean().getStationRange());
    }

    @Override
    public String getRadarRainUrl() {
        // The template is encoded as UTF-8 with encodeUrlContainChinese before the station-range
        // prefix step.
        String radarRainfall = EncodeUtils.encodeUrlContainChinese(mView.getAppExtString("RADAR_RAINFALL"), "utf-8");
        // 修改url
        return UrlReplaceUtil.replaceUrlPrefix(radarRainfall, mView.getParamBean().getStationRange());
    }


    /**
     * 得到级别
     *
     * @return -1 为 无效
     */
    @Override
    public int getLvl() {
        // Besides returning the level, this stores it in mLvl, which requestAvg and the URL and
        // title builders read afterwards. If the filter type is neither basin nor administrative,
        // it returns LVL_NONE and leaves mLvl unchanged.
        int i = QuYuJiangYuConfig.LVL_NONE;

        if (QuYuJiangYuConfig.LIUYU.equals(mView.getParamBean().getFilterType())) {
            // 按编码末尾的 0 判断流域级别
            String code = mView.getParamBean().getCode();
            if (StringUtils.isEmpty(code)) {
                mLvl = QuYuJiangYuConfig.LVL_LIUYU;
                i = QuYuJiangYuConfig.LVL_LIUYU;
            } else if (code.endsWith("0000000000")) {
                mLvl = QuYuJiangYuConfig.LVL_LIUYU_1;
                i = QuYuJiangYuConfig.LVL_LIUYU_1;
            } else if (code.endsWith("00000000")) {
                mLvl = QuYuJiangYuConfig.LVL_LIUYU_2;
                i = QuYuJiangYuConfig.LVL_LIUYU_2;
            } else if (code.endsWith("000000")) {
                mLvl = QuYuJiangYuConfig.LVL_LIUYU_3;
                i = QuYuJiangYuConfig.LVL_LIUYU_3;
            }
        } else if(QuYuJiangYuConfig.DISHI.equals(mView.getParamBean().getFilterType())) {
            // A negative start takes the last four or two characters, and a null or empty code
            // yields empty. Examples: 350000 gives 0000, so province level; 350100 gives 0100 and
            // 00, so city level; 350102 falls through to county level.
            String code = StringUtils.substring(mView.getParamBean().getCode(), -4);
            String code2 = StringUtils.substring(mView.getParamBean().getCode(), -2);
            if (StringUtils.isEmpty(code) || "0000".equals(code)) {
                mLvl = QuYuJiangYuConfig.LVL_DISHI_SHENG;
                i = QuYuJiangYuConfig.LVL_DISHI_SHENG;
            } else if ("00".equals(code2)) {
                mLvl = QuYuJiangYuConfig.LVL_DISHI_SHI;
                i = QuYuJiangYuConfig.LVL_DISHI_SHI;
            } else {
                mLvl = QuYuJiangYuConfig.LVL_DISHI_XIAN;
                i = QuYuJiangYuConfig.LVL_DISHI_XIAN;
            }
        }

        return i;
    }

    @Override
    public HashMap<String, String> getAreaAndBasinUrl() {

        // The key set of this map is also what bindData counts against. So the number of puts per
        // level is the number of responses a round waits for: three for basin levels, four for
        // province, three for city, two for county.
        HashMap<String, String> urls = new HashMap<String, String>();

        int lvl = mLvl;
        String mStartTime = mView.getParamBean().getStartTime();
        String mEndTime = mView.getParamBean().getEndTime();
        String mStationRange = mView.getParamBean().getStationRange();
        mView.getParamBean().getFilter();
        String mCode = mView.getParamBean().getCode();
        String mAtcunit = mView.getParamBean().getAtcunit();

        if (lvl == QuYuJiangYuConfig.LVL_LIUYU || lvl == QuYuJiangYuConfig.LVL_LIUYU_1 || lvl == QuYuJiangYuConfig.LVL_LIUYU_2 || lvl == QuYuJiangYuConfig.LVL_LIUYU_3) {
            // AVG_BASIN fills the average request at every basin level; the switch only picks the
            // max3 type filter and the sum filter template.
            String avgFilter = mView.getAppExtString("AVG_BASIN");
            String avgMax3Filter = "";
            String sumMax5Filter = "";
            // LVL_LIUYU_2 and LVL_LIUYU_3 both use BASIN3 for max3, and LVL_LIUYU has no sum
            // filter. The F_BASIN2 and F_BASIN3 lookups pass a template with an @f@ slot: if
            // second_basin[@f@] is used with code 1234, the filter becomes second_basin[1234].
            switch (lvl) {
                case QuYuJiangYuConfig.LVL_LIUYU:
                    avgMax3Filter = mView.getAppExtString("BASIN1");
                    sumMax5Filter = "";
                    break;
                case QuYuJiangYuConfig.LVL_LIUYU_1:
                    avgMax3Filter = mView.getAppExtString("BASIN2");
                    sumMax5Filter = mView.getAppExtString("F_BASIN1", "");
                    break;
                case QuYuJiangYuConfig.LVL_LIUYU_2:
                    avgMax3Filter = mView.getAppExtString("BASIN3");
                    sumMax5Filter = mView.getAppExtString("F_BASIN2", "second_basin[@f@]");
                    break;
                case QuYuJiangYuConfig.LVL_LIUYU_3:
                    avgMax3Filter = mView.getAppExtString("BASIN3");
                    sumMax5Filter = mView.getAppExtString("F_BASIN3", "third_basin[@f@]");
                    break;
                default:
                    break;
            }

            // Each URL is built the same way: replaceEach fills the placeholders, UrlReplaceUtil
            // applies atcunit, then the station-range prefix step runs.
            String tempUrl = mView.getAppExtString("AVG", "");// 时段平均降雨

            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, avgFilter, mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_LIUYU_AVG, tempUrl);

            tempUrl = mView.getAppExtString("AVG_MAX3", "");// 流域mx3
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, avgMax3Filter, mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_LIUYU_AVG_3, tempUrl);

            tempUrl = mView.getAppExtString("MAX_NEW", "");// 流域sum5
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{mStartTime, mEndTime, StringUtils.isEmpty(mCode) ? "" : StringUtils.replace(sumMax5Filter, "@f@", mCode)}), mAtcunit), mStationRange);
            // An empty code empties the whole filter instead of leaving the @f@ template in the
            // URL.
            urls.put(QuYuJiangYuConfig.URL_LIUYU_MAX_3, tempUrl);

        }
        //行政区划
        else if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHENG) {
            String tempUrl = mView.getAppExtString("AVG", "");// 时段平均降雨

            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("SHENG"), mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_AVG, tempUrl);

            tempUrl = mView.getAppExtString("AVG_MAX3", "");// 地市max3
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("SHI"), mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_AVG_3, tempUrl);

            tempUrl = mView.getAppExtString("MAX_NEW", "");// 地市sum5
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{mStartTime, mEndTime, StringUtils.isEmpty(mCode) ? "" : StringUtils.replace(mView.getAppExtString("F_SHENG", ""), "@f@", mCode)}), mAtcunit), mStationRange);

            urls.put(QuYuJiangYuConfig.URL_DISHI_MAX_3, tempUrl);

            tempUrl = mView.getAppExtString("AVG_MAX3", "");// 流域平均降雨-地市分类
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("BASIN1", ""), ""}), mAtcunit), mStationRange);

            // This extra request under the basin max3 key uses BASIN1 with an empty code. It gives
            // the province view a basin section, whose title dealData forces with "other".
            urls.put(QuYuJiangYuConfig.URL_LIUYU_AVG_3, tempUrl);


        } else if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHI) {
            String tempUrl = mView.getAppExtString("AVG", "");// 时段平均降雨

            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("SHI"), mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_AVG, tempUrl);

            tempUrl = mView.getAppExtString("AVG_MAX3", "");// 县max3
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("XIAN"), mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_AVG_3, tempUrl);

            tempUrl = mView.getAppExtString("MAX_NEW", "");// 县sum5
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{mStartTime, mEndTime, StringUtils.replace(mView.getAppExtString("F_SHI", ""), "@f@", mCode)}), mAtcunit), mStationRange);
            // Unlike the province branch, the city and county sum filters substitute the code
            // without an empty-code check.
            urls.put(QuYuJiangYuConfig.URL_DISHI_MAX_3, tempUrl);

        } else if (lvl == QuYuJiangYuConfig.LVL_DISHI_XIAN) {
            // County level has no max3 breakdown, so its rounds wait for only two responses and
            // dealData can build at most a max section.
            String tempUrl = mView.getAppExtString("AVG", "");// 时段平均降雨

            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{mStartTime, mEndTime, mView.getAppExtString("XIAN"), mCode}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_AVG, tempUrl);

            tempUrl = mView.getAppExtString("MAX_NEW", "");// 县sum5
            //URL replace
            tempUrl = UrlReplaceUtil.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(StringUtils.replaceEach(tempUrl,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{mStartTime, mEndTime, StringUtils.replace(mView.getAppExtString("F_XIAN", ""), "@f@", mCode)}), mAtcunit), mStationRange);
            urls.put(QuYuJiangYuConfig.URL_DISHI_MAX_3, tempUrl);

        }

        LogUtils.d("url", "urlList" + urls);

        return urls;
    }

    /**
     * 标题 全省/全市/全县
     *
     * @return
     */
    private String showMax3() {
        // Returns one of three fixed titles keyed by administrative level, in the order given in
        // the Javadoc. Basin levels and LVL_NONE give an empty string.
        String title = "";
        int lvl = mLvl;
        if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHENG) {
            title = "\u5168\u7701";
        } else if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHI) {
            title = "\u5168\u5e02";
        } else if (lvl == QuYuJiangYuConfig.LVL_DISHI_XIAN) {
            title = "\u5168\u53bf";
        }
        return title;
    }

    /**
     * Expects a JSON array whose first element holds a "data" array. An empty array, or a first
     * element that is not an object, gives a new empty array.
     */
    private JSONArray showAvgMax3Value(String result) {
        JSONArray array = JsonUtil.toJSONArray(result);
        JSONArray array1;
        if (array.length() == 0) {
            array1 = new JSONArray();
        } else {
            // optJSONObject returns null instead of throwing when element 0 is not an object, and
            // the null check below handles that.
            JSONObject obj = array.optJSONObject(0);
            array1 = obj == null ? new JSONArray() : obj.optJSONArray("data");
        }
        return array1;
    }


    /**
     * 行政区域为title
     * 标题 市/县/流域
     *
     * @return
     */
    private String showAvgMax3Title(String other) {
        // "other" replaces mLvl with the basin level. LVL_LIUYU_2, LVL_LIUYU_3, county level and
        // LVL_NONE give an empty title.
        String title = "";
        int lvl = mLvl;
        if ("other".equals(other)) {
            lvl = QuYuJiangYuConfig.LVL_LIUYU;
        }
        if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHENG) {
            title = "\u5404\u5e02";
        } else if (lvl == QuYuJiangYuConfig.LVL_DISHI_SHI) {
            title = "\u5404\u53bf";
        } else if (lvl == QuYuJiangYuConfig.LVL_LIUYU || lvl == QuYuJiangYuConfig.LVL_LIUYU_1) {
            title = "\u6d41\u57df";
        }
        return title;
    }
}
