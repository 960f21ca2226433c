/*
 * Shows directory rows from a cursor with columns D_id, unit_name and name, using one txl_item
 * view per row. newView inflates the row and caches its text and image views in a ViewHolder tag.
 * bindView reads that tag to set the icon, text and colour according to the row kind.
 */
package com.synero.fjfxt_v2.txl;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.apache.commons.lang3.StringUtils;

public class TXLCursorAdpter extends CursorAdapter {

    private Context mContext;

    public TXLCursorAdpter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    @Override
    public void bindView(View v, Context context, Cursor cur) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String D_id = cur.getString(cur.getColumnIndex("D_id"));
        String unit_name = cur.getString(cur.getColumnIndex("unit_name"));
        String name=cur.getString(cur.getColumnIndex("name"));

        // Uses the same three-way split on D_id as TXLActivity.onItemClick. Rows prefixed with "p"
        // and "null" unit rows show unit_name, person rows show name, and each kind has its own
        // icon and colour.
        if (StringUtils.startsWith(D_id, "p")) {
            holder.img.setImageResource(R.mipmap.txl_department_msg);
            holder.tv.setText(unit_name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_organise_color));
        } else if ("null".equals(D_id)) {
            holder.img.setImageResource(R.mipmap.txl_department);
            holder.tv.setText(unit_name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_depart_color));
        } else {
            holder.img.setImageResource(R.mipmap.txl_person);
            holder.tv.setText(name);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.txl_person_color));
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = View.inflate(mContext, R.layout.txl_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tv = (TextView) v.findViewById(R.id.tvadnm);
        holder.img = (ImageView) v.findViewById(R.id.ivImage);
        v.setTag(holder);
        return v;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    class ViewHolder {
        TextView tv;
        ImageView img;
    }
}
