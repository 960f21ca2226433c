/*
 * Feeds a grid of the top-level menu entries from an app JSON's APPS array. The constructor picks
 * a filter by area code. The province code 350000 keeps entries matched against the locally cached
 * grant list, plus two codes that bypass it, while other areas keep every entry whose APPSHOW is
 * true. getView shows each entry's icon from the local icons folder and its APPNAME, and puts the
 * entry JSON on the row's tag.
 */
package com.synero.fjfxt_v2.main;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.gridview.MenuImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter {

    /**
     * Field initialisers run before the constructor body, so mData and mDir are ready when the
     * constructor calls filter.
     */
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mObj;
    private LocalData mData = new LocalData(mContext);
    /**
     * Ends with a separator so a bare file name can be appended directly.
     */
    private String mDir = ImageConfig.getNetImagePath(mContext) + "/icons" + File.separator;

    public MenuAdapter(JSONObject app) {
        if ("350000".equals(mData.getAreaCode())) {
            // If APPS is missing, filter leaves mObj null on this branch, while filter_shi leaves
            // it as an empty array.
            filter(app.optJSONArray("APPS"));
        } else {
            filter_shi(app.optJSONArray("APPS"));
        }
    }

    @Override
    public int getCount() {
        // The null check covers the province branch when APPS was missing, giving an empty grid.
        return mObj == null ? 0 : mObj.length();
    }

    @Override
    public Object getItem(int position) {
        return mObj.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A fresh row is inflated only when there is no recycled view; a reused row has its
            // visibility, image, text and tag reset below.
            convertView = View.inflate(mContext, R.layout.menu_gridview_item, null);
        }
        JSONObject son = (JSONObject) getItem(position);
        String key = son.optString("APPCODE");
        convertView.setVisibility(View.VISIBLE);
        MenuImage img = (MenuImage) convertView.findViewById(R.id.menu_gridview_item_img);
        TextView tv = (TextView) convertView.findViewById(R.id.menu_gridview_item_title);
        // StringUtils.split drops empty tokens and turns an empty string into an empty array. For
        // "a/x.png;a/y.png" only the name FileUtils.getFileName takes from "a/x.png" is used,
        // joined to mDir.
        String[] url = StringUtils.split(son.optString("ICONBYANDROID"), ';');
        if (url.length > 0) {
            String file = FileUtils.getFileName(url[0]);
            file = mDir + file;
            img.setImageDrawable(Icon.getIcon(file, key, mContext));
        } else {
            img.setImageDrawable(Icon.getIcon("", key, mContext));
        }
        tv.setText(son.optString("APPNAME"));
        // The tag carries the full entry, so click handlers can read it without looking the row up
        // by position.
        convertView.setTag(son);
        return convertView;
    }

    private void filter(JSONArray app) {
        if (app != null) {
            mObj = new JSONArray();
            long begin = SystemClock.uptimeMillis();
            LocalData localData = new LocalData(mContext);
            // The cached grant list is a JSON string parsed by JsonPath into a list of maps; an
            // empty or null string gives an empty list.
            String pops = localData.getAppGrantListString();

            List<LinkedHashMap> popsList;
            if (StringUtils.isEmpty(pops)) {
                popsList = new ArrayList<LinkedHashMap>();
            } else {
                popsList = JsonPath.parse(pops).json();
            }
            long end = SystemClock.uptimeMillis();
            LogUtils.e("MenuAdapter", "读取缓存耗时：" + (end - begin));

            int len = app.length();
            // Holds the codes already added, so an entry that matches several grants is added only
            // once; output order follows the APPS order.
            HashSet<String> modelSet = new HashSet<>();

            begin = SystemClock.uptimeMillis();
            int pLength = popsList.size();
            for (int i = 0; i < len; i++) {
                JSONObject son = app.optJSONObject(i);
                String appCode = son.optString("APPCODE", "");

                // Added whatever its APPSHOW flag or the grant list say.
                if (appCode.equals("xtgl") && !modelSet.contains(appCode)) {  //系统管理始终显示
                    mObj.put(son);
                    modelSet.add(appCode);
                }

                // With an empty grant list this loop never runs, so only xtgl can be shown in the
                // province grid.
                for (int j = 0; j < pLength; j++) {
                    LinkedHashMap json = popsList.get(j);
                    String code = (String) json.get("menu_uri");
                    if (appCode.equals("xqzy") && !modelSet.contains(appCode)) {  //权限列表不为空时巡前自育直接显示
                        mObj.put(son);
                        modelSet.add(appCode);
                    } else if (son.optBoolean("APPSHOW", false) && appCode.equalsIgnoreCase(code) && !modelSet.contains(appCode)) {  //可显示且在权限列表中
                        mObj.put(son);
                        modelSet.add(appCode);
                    }
                }
            }
            long end1 = SystemClock.uptimeMillis();
            LogUtils.e("MenuAdapter", "遍历过滤耗时：" + (end1 - begin));
        }
    }

    private void filter_shi(JSONArray app) {
        // Always an empty array, never null, even when APPS is missing.
        mObj = new JSONArray();
        if (app != null) {
            int len = app.length();
            for (int i = 0; i < len; i++) {
                JSONObject son = app.optJSONObject(i);
                if (son.optBoolean("APPSHOW", false)) {
                    mObj.put(son);
                }
            }
        }
    }


}
