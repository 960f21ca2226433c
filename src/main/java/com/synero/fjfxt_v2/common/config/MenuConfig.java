/*
 * Maps short menu codes, as carried in the APPCODE field of the app's JSON menu entries, to a
 * local icon resource and to the Activity that opens them, and launches that Activity for a given
 * entry. gotoMenuItem reads an entry's APPCODE, keeps the part before the first underscore, looks
 * that part up in MENUACTIVITY, and starts the screen with the entry's JSON and a nesting counter.
 * findModelJson finds an entry by its full code, either in a given array or in the APPS array of
 * the stored current app. Both maps are filled once in static initializers and shared by every
 * caller, while existPackage is a separate check of installed packages.
 */
package com.synero.fjfxt_v2.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.bxsk.BxskActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.county.dangerreport.DangerRecordListActivity;
import com.synero.fjfxt_v2.county.disaster.DisasterRecordListActivity;
import com.synero.fjfxt_v2.county.warn.WarnListActivity;
import com.synero.fjfxt_v2.fqxx.FQXXActivity;
import com.synero.fjfxt_v2.fxkh.FXKHActivity;
import com.synero.fjfxt_v2.rainfall.RainActivity;
import com.synero.fjfxt_v2.setting.SettingActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.tflj.TFLJActivity;
import com.synero.fjfxt_v2.tqyb.TQYBActivity;
import com.synero.fjfxt_v2.txl.TXLActivity;
import com.synero.fjfxt_v2.video.OtherApkActivity;
import com.synero.fjfxt_v2.water.WaterActivity;
import com.synero.fjfxt_v2.web.WebActivity;
import com.synero.fjfxt_v2.wxyt.WXYTActivity;
import com.synero.fjfxt_v2.xgzl.XGZLActivity;
import com.synero.fjfxt_v2.ylfbt.YLFBTActivity;
import com.synero.fjfxt_v2.zbxx.ZBXXActivity;
import com.synero.fjfxt_v2.zqsb.ZQSBActivity;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuConfig {
    public final static String ICON_zbxx = "zbxx";
    public final static String ICON_jyfbt = "jyfbt";
    public final static String ICON_qytj = "qytj";
    public final static String ICON_sfwcx = "sfwcx";
    public final static String ICON_sqfw = "sqfw";
    public final static String ICON_tflj = "tflj";
    public final static String ICON_tqt = "tqt";
    public final static String ICON_tqyb = "tqyb";
    public final static String ICON_txl = "txl";
    public final static String ICON_wxyt = "wxyt";
    public final static String ICON_xgzl = "xgzl";
    public final static String ICON_xqzy = "xqzy";
    public final static String ICON_yqfw = "yqfw";
    public final static String ICON_qxld = "qxld";
    public final static String ICON_szyb = "szyb";
    public final static String ICON_jsybt = "jsybt";
    public final static String ICON_xtgl = "xtgl";
    public final static String ICON_web = "web";
    public final static String ICON_fqxx = "fqxx";
    public final static String ICON_fxkh = "fxkh";
    public final static String ICON_zqsb = "zqsb";
    public final static String ICON_spjk = "spjk";
    public final static String ICON_bxsk = "bxsk";
    /**
     * Codes that contain $ are keys of their own: gotoMenuItem splits only on underscore, so the $
     * and what follows it stay part of the key it looks up.
     */
    public final static String ICON_web_tflj = "web$tflj";
    public final static String ICON_web_zlts = "web$zlts";
    public final static String ICON_sqfw_shi = "sqfw$shi";
    public final static String ICON_sqfw_xian = "sqfw$xian";

    public final static String ICON_danger_county = "danger$county";
    public final static String ICON_disaster_county = "disaster$county";//县级灾害信息录入
    public final static String ICON_warn_county = "warn$county";//县级告警信息录入
    public final static String ICON_disaster_province = "disaster$province";
    public static final String ICON_menus = "menus";

    public static final String APP_FJFXT_V1_PACKAGENAME_Popular = "net.synero.fjfxb";
    public static final String APP_FJFXT_V1_PACKAGENAME_Leader = "net.synero.fjfxb_newip";

    /**
     * Maps a menu code to its mipmap resource id. Codes that are not put here, such as web,
     * sqfw$xian and menus, get no local image from this map. Several codes share one image:
     * web$tflj reuses the tflj icon, and the county and province disaster codes share the disaster
     * icon.
     */
    public final static HashMap<String, Integer> LOCALIMAGE = new HashMap<String, Integer>();
    /**
     * Maps a menu code to the Activity class that gotoMenuItem starts. Many codes share a class,
     * and WXYTActivity alone serves tqt, qxld, szyb, jsybt and wxyt, so the launched screen can
     * tell them apart only through the APP extra, which carries the whole entry.
     */
    public final static HashMap<String, Class<? extends Activity>> MENUACTIVITY = new HashMap<String, Class<? extends Activity>>();

    static {
        LOCALIMAGE.put(ICON_jyfbt, R.mipmap.menu_jyfb);
        LOCALIMAGE.put(ICON_qytj, R.mipmap.menu_qytj);
        LOCALIMAGE.put(ICON_sfwcx, R.mipmap.menu_sfwcx);
        LOCALIMAGE.put(ICON_sqfw, R.mipmap.menu_sqfw);
        LOCALIMAGE.put(ICON_tflj, R.mipmap.menu_tflj);
        LOCALIMAGE.put(ICON_tqt, R.mipmap.menu_tqt);
        LOCALIMAGE.put(ICON_tqyb, R.mipmap.menu_tqyb);
        LOCALIMAGE.put(ICON_txl, R.mipmap.menu_txl);
        LOCALIMAGE.put(ICON_wxyt, R.mipmap.menu_wxyt);
        LOCALIMAGE.put(ICON_xgzl, R.mipmap.menu_xgzl);
        LOCALIMAGE.put(ICON_xqzy, R.mipmap.menu_xqjb);
        LOCALIMAGE.put(ICON_yqfw, R.mipmap.menu_yqfw);
        LOCALIMAGE.put(ICON_xtgl, R.mipmap.and_sz);

        LOCALIMAGE.put(ICON_fqxx, R.mipmap.menu_fqxx);
        LOCALIMAGE.put(ICON_fxkh, R.mipmap.menu_fxkh);
        LOCALIMAGE.put(ICON_qxld, R.mipmap.menu_qxld);
        LOCALIMAGE.put(ICON_szyb, R.mipmap.menu_szyb);
        LOCALIMAGE.put(ICON_zqsb, R.mipmap.menu_zqsb);
        LOCALIMAGE.put(ICON_spjk, R.mipmap.menu_spjk);
        LOCALIMAGE.put(ICON_jsybt, R.mipmap.menu_jsybt);
        LOCALIMAGE.put(ICON_bxsk, R.mipmap.menu_bxsk);
        LOCALIMAGE.put(ICON_zbxx, R.mipmap.menu_zbxx);
        LOCALIMAGE.put(ICON_web_tflj, R.mipmap.menu_tflj);
        LOCALIMAGE.put(ICON_web_zlts, R.mipmap.menu_sfwcx);
        LOCALIMAGE.put(ICON_sqfw_shi, R.mipmap.menu_sqfw);
        LOCALIMAGE.put(ICON_danger_county, R.mipmap.menu_icon_danger);
        LOCALIMAGE.put(ICON_disaster_county, R.mipmap.menu_icon_disaster);
        LOCALIMAGE.put(ICON_warn_county, R.mipmap.menu_icon_warn);
        LOCALIMAGE.put(ICON_disaster_province, R.mipmap.menu_icon_disaster);
    }

    static {
        MENUACTIVITY.put(ICON_zbxx, ZBXXActivity.class);
        MENUACTIVITY.put(ICON_jyfbt, YLFBTActivity.class);
        MENUACTIVITY.put(ICON_qytj, WaterActivity.class);
        MENUACTIVITY.put(ICON_sfwcx, SFWCXActivity.class);
        MENUACTIVITY.put(ICON_sqfw, WaterActivity.class);
        MENUACTIVITY.put(ICON_tflj, TFLJActivity.class);
        MENUACTIVITY.put(ICON_tqt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_qxld, WXYTActivity.class);
        MENUACTIVITY.put(ICON_szyb, WXYTActivity.class);
        MENUACTIVITY.put(ICON_jsybt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_tqyb, TQYBActivity.class);
        MENUACTIVITY.put(ICON_txl, TXLActivity.class);
        MENUACTIVITY.put(ICON_wxyt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_xgzl, XGZLActivity.class);
        MENUACTIVITY.put(ICON_yqfw, RainActivity.class);
        MENUACTIVITY.put(ICON_xtgl, SettingActivity.class);
        MENUACTIVITY.put(ICON_web, WebActivity.class);
        MENUACTIVITY.put(ICON_fqxx, FQXXActivity.class);
        MENUACTIVITY.put(ICON_fxkh, FXKHActivity.class);
        MENUACTIVITY.put(ICON_zqsb, ZQSBActivity.class);
        MENUACTIVITY.put(ICON_spjk, OtherApkActivity.class);
        MENUACTIVITY.put(ICON_bxsk, BxskActivity.class);
        MENUACTIVITY.put(ICON_web_tflj, WebActivity.class);
        MENUACTIVITY.put(ICON_web_zlts, WebActivity.class);
        MENUACTIVITY.put(ICON_sqfw_shi, WaterActivity.class);
        MENUACTIVITY.put(ICON_danger_county, DangerRecordListActivity.class);
        MENUACTIVITY.put(ICON_disaster_county, DisasterRecordListActivity.class);
        MENUACTIVITY.put(ICON_warn_county, WarnListActivity.class);
        // Written fully qualified because the county DisasterRecordListActivity is already
        // imported under the same simple name, so the province and county codes open different
        // classes.
        MENUACTIVITY.put(ICON_disaster_province, com.synero.fjfxt_v2.province.disaster.DisasterRecordListActivity.class);
    }

    /**
     * Launches the Activity mapped to p's code. It passes the entry as JSON text in the APP extra,
     * and sets ismain one higher than the calling Activity's ismain extra; a missing extra counts
     * as 0, so the first level gets 1 and the next gets 2. context must be an Activity, because
     * its Intent is read through a cast. Nothing happens when p is null, when its APPCODE is
     * missing or empty, or when the code has no mapped Activity.
     */
    public static void gotoMenuItem(Context context, final JSONObject p) {
        if (p == null)
            return;
        String key = p.optString("APPCODE", "");
        if (key.length() == 0)
            return;
        // Only the segment before the first underscore picks the Activity. APPCODE sqfw_shi gives
        // keys [sqfw, shi] and opens WaterActivity through sqfw, while the full code still reaches
        // the screen inside the APP extra.
        String[] keys = StringUtils.split(key, "_");
        key = keys[0];
        Intent outIntent = ((Activity) context).getIntent();
        int ismain = outIntent.getIntExtra("ismain", 0);
        Intent intent = null;
        if (MENUACTIVITY.containsKey(key)) {
            intent = new Intent(context, MENUACTIVITY.get(key));
        }
        // A menus code with a suffix, such as menus_x, restarts the counter, so the next screen
        // gets ismain 1 whatever value the caller had.
        if (key.equals("menus") && keys.length > 1) {
            ismain=0;
        }
        if (intent != null && p != null) {
            intent.putExtra("ismain", ismain + 1);
            intent.putExtra("APP", p.toString());
            context.startActivity(intent);
        }
    }

    /**
     * Looks up appcode in the APPS array of the JSON stored under curapp. It returns null when
     * nothing is stored, when APPS is missing, or when no entry matches.
     */
    public static JSONObject findModelJson(final String appcode) {
        JSONObject curApp
                = AppShare.getValue(BaseApplication.getApplication(), "curapp");
        return findModelJson(curApp == null ? null : curApp.optJSONArray("APPS"),
                appcode);
    }

    /**
     * Scans the array in order and returns the first entry whose APPCODE equals appcode exactly.
     * Unlike gotoMenuItem it does no underscore split, so sqfw does not match sqfw_shi. Entries
     * with an empty or missing APPCODE are skipped, and a null array gives null.
     */
    public static JSONObject findModelJson(final JSONArray apps, final String appcode) {
        if (apps != null) {
            int count = apps.length();
            for (int i = 0; i < count && count > 0; i++) {
                JSONObject p = apps.optJSONObject(i);
                String key = p.optString("APPCODE", "");
                if (key.length() == 0)
                    continue;
                if (key.equals(appcode)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 检查是否存在指定包
     *
     * @param context
     * @param packageName
     */
    public static boolean existPackage(Context context, String packageName) {
        // Walks the full installed-package list on every call and compares names exactly. The flag
        // asks the package manager to also include packages that were uninstalled but kept their
        // data.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : pinfo) {
            String pname = info.packageName;
            if (StringUtils.equals(pname, packageName)) {
                return true;
            }
        }
        return false;
    }
}
