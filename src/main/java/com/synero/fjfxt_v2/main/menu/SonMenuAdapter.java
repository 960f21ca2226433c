/*
 * Feeds a list of an app's child menu entries, keeping only the APPNODE items whose APPSHOW is
 * true. Each row shows the entry's icon and APPNAME and carries the entry JSON as its tag. The
 * row's background is chosen by position, so the list is drawn as one grouped block.
 */
package com.synero.fjfxt_v2.main.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.Icon;

import java.io.File;

import net.synero.common.androidutils.FileUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SonMenuAdapter extends BaseAdapter {

    private JSONArray mObj;
    private Context mContext;
    /**
     * Local icons folder ending in a separator, so a file name can be appended directly.
     */
    private String mDir;

    public SonMenuAdapter(Context c, JSONObject app) {
        this.mContext = c;
        mDir = ImageConfig.getNetImagePath(c) + "/icons" + File.separator;
        filter(app.optJSONArray("APPNODE"));
    }

    private void filter(JSONArray app) {
        mObj = new JSONArray();
        int len = app.length();
        for (int i = 0; i < len; i++) {
            JSONObject son = app.optJSONObject(i);
            // Entries with a false or missing APPSHOW are dropped; the others keep their order.
            if (son.optBoolean("APPSHOW", false)) {
                mObj.put(son);
            }
        }
    }

    @Override
    public int getCount() {
        return mObj.length();
    }

    @Override
    public Object getItem(int position) {
        return mObj.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position or the tag instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.menu_son_item, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        JSONObject obj = (JSONObject) getItem(position);
        String key = obj.optString("APPCODE", "");
        String txt = obj.optString("APPNAME", "");
        // Only the first ';'-separated URL is used. An empty ICONBYANDROID gives an empty array,
        // and the icon is then asked for with an empty path and the APPCODE key.
        String[] url = StringUtils.split(obj.optString("ICONBYANDROID"), ';');
        if (url.length > 0) {
            String file = FileUtils.getFileName(url[0]);
            file = mDir + file;
            img.setImageDrawable(Icon.getIcon(file, key, mContext));
        } else {
            Drawable able = Icon.getIcon("", key, mContext);
            img.setImageDrawable(able);
        }
        tv.setText(txt);
        // SonMenuActivity's click listener reads this entry back from the tag.
        convertView.setTag(obj);
        // Picks a background by position: one row gets main_one, and with three rows position 0
        // gets main_head, position 1 main_mid and position 2 main_foot.
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.main_one);
        } else if (position == 0 && getCount() > 1) {
            convertView.setBackgroundResource(R.drawable.main_head);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.main_foot);
        } else {
            convertView.setBackgroundResource(R.drawable.main_mid);
        }
        return convertView;
    }

}
