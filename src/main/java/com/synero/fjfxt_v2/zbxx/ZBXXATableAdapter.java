/*
 * Feeds a fixed-header table with one row per JSON object in the duty array and one column per
 * header title after the first. The table widget asks getItemViewType for each cell, and getView
 * then routes the cell to the header, first-column or body builder. Row -1 is the header row and
 * column -1 is the frozen first column. Body text comes from getBodyDataString, which maps a
 * column index to a name field of the row object. Clicks map the same index to the matching id
 * field and hand that id to the registered CellViewOnClickListerner.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZBXXATableAdapter extends BaseTableAdapter{
	
	private Context mContext;
	
	private JSONArray mJsonAry;
	//表头数据
	private ArrayList<String> mHeadList = new ArrayList<>();
	private LayoutInflater mInflater;
    // 三种类型
    private final int TYPE_TABLE_HEAD = 0;
    private final int TYPE_TABLE_FRIST_COLUMN = 1;
    private final int TYPE_TABLE_ROW = 2;

    /**
     * Receives the id behind a clicked body cell; while it is null, clicks are read but nothing is
     * reported.
     */
    private CellViewOnClickListerner mCellViewOnClickListerner;
    
    public ZBXXATableAdapter(Context context, JSONArray jsonArray, ArrayList<String> headTitleList){
        mContext = context;
        mJsonAry = jsonArray;
        mHeadList = headTitleList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getRowCount() {

        return mJsonAry!=null?mJsonAry.length():0;
    }



    @Override
    public int getColumnCount() {
        // The first title labels column -1, which the widget does not count, so 8 titles give 7
        // data columns, 0 through 6.
        return mHeadList!=null?(mHeadList.size() - 1):0;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view = null;
        // Computed once and captured by the click listener, so the header check uses the type this
        // view was bound as.
        final int viewType = getItemViewType(row, column);
        switch (viewType) {
            case TYPE_TABLE_HEAD:
                view = getHeaderView(row, column, convertView, parent);
                break;
            case TYPE_TABLE_FRIST_COLUMN:
                view = getFirstColumnBody(row, column, convertView, parent);
                break;
            case TYPE_TABLE_ROW:
                view = getBody(row, column, convertView, parent);
                break;
        }

        if (view != null) {
            // A new listener is set on every bind, replacing the one a recycled view carried for
            // its previous cell.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewType != TYPE_TABLE_HEAD){
                    	String key = "";
                    	// The column comes from the view tag under R.id.tag_column, not from the
                    	// captured column; -1 to 6 select an id field, and any other value leaves
                    	// key empty.
                    	int tag = ((Integer)v.getTag(R.id.tag_column)).intValue();
                    	if(tag == -1)
                    	{
                    		key = "leader_id";
                    	}else if(tag == 0)
                    	{
                    		key = "day_duty_first_id";
                    	} else if(tag == 1)
                    	{
                    		key = "day_duty_second_id";
                    	}
                    	else if(tag == 2)
                    	{
                    		key = "day_duty_third_id";
                    	}
                    	else if(tag == 3)
                    	{
                    		key = "night_duty_first_id";
                    	}
                    	else if(tag == 4)
                    	{
                    		key = "night_duty_second_id";
                    	}
                    	else if(tag == 5)
                    	{
                    		key = "night_duty_third_id";
                    	}
                    	else if(tag == 6)
                    	{
                    		key = "driver_id";
                    	}
                    	// Row is the one captured from the enclosing getView call, so the lookup
                    	// uses the row this view was last bound to.
                    	JSONObject jsonObj = mJsonAry.optJSONObject(row);
                    	 String id = jsonObj.optString(key);
                        if(mCellViewOnClickListerner!=null){
                        	mCellViewOnClickListerner.onClick(id);
                        }
                    }

                }
            });
            view.setFocusable(false);

        }

        return view;
    }

    @Override
    public int getWidth(int column) {
        return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_width_column);
    }

    @Override
    public int getHeight(int row) {
        // Row -1 is the header row and gets the title height; every other row shares one body
        // height.
        if (row == -1) return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_title_height2);

        return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_height2);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The corner cell (row -1, column -1) also lands here and is drawn as a header, titled by
        // the first entry of mHeadList.
        if(row == -1){
            return TYPE_TABLE_HEAD;
        }
        if(row != -1 && column == -1){
            return TYPE_TABLE_FRIST_COLUMN;
        }
        if(row > -1 && column > -1){
            return TYPE_TABLE_ROW;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants, which the widget uses to keep recycled views of
        // each type apart.
        return 3;
    }

    private View getHeaderView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zbxx_table_title_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tvValue);
        textView.setText(getHeaderTitle(row, column));

        return convertView;
    }


    private View getFirstColumnBody(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zbxx_table_body_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tvValue);

        String text = getBodyDataString(row, column);
        textView.setText(text);
        // The background is set on every bind, so a recycled view gets the same look whatever it
        // showed before.
        convertView.setBackgroundResource(R.drawable.table_item_change);

        return convertView;

    }
    private View getBody(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zbxx_table_body_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tvValue);

        String text = getBodyDataString(row, column);

        textView.setText(text);
        convertView.setBackgroundResource(R.drawable.table_item_change);

        return convertView;

    }


    private String getBodyDataString(int row, int column) {
        String value = "";
        // Rows outside 0 to length-1 return the empty string without touching the array.
        if (row < mJsonAry.length() && row > -1) {
        	JSONObject jsonObj = mJsonAry.optJSONObject(row);
        	switch (column) {
        	case -1:
        		 // A field holding JSON null comes back from optString as the text "null", which
        		 // is shown as "-". An absent key yields "" and leaves the cell blank.
        		 value = jsonObj.optString("leader_name", "");
        		 if(value == null || value.equals("null"))
             	{
             		value = "-";
             	}
        		break;
			case 0:
				value = jsonObj.optString("day_duty_first", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 1:
				value = jsonObj.optString("day_duty_second", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 2:
				value = jsonObj.optString("day_duty_third", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 3:
				value = jsonObj.optString("night_duty_first", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 4:
				value = jsonObj.optString("night_duty_second", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 5:
				value = jsonObj.optString("night_duty_third", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			case 6:
				value = jsonObj.optString("driver_name", "");
				 if(value == null || value.equals("null"))
	             	{
	             		value = "-";
	             	}
				break;
			// Columns beyond 6 keep the empty string.
			default:
				break;
			}
        	
        }

        return value;
    }

    private String getHeaderTitle(int row, int column) {
        String title = "";

        // Shifts by one so column -1 reads title 0; with 8 titles, column 6 reads title 7 and
        // anything past that gets "".
        if (column+1 < mHeadList.size()) {
            title = mHeadList.get(column+1);
        }
        return title;
    }

    public void setCellOnClickLiterner(CellViewOnClickListerner listener){
        mCellViewOnClickListerner = listener;
    }

    /**
     * Callback for body-cell clicks; the id is whatever the row object holds under the chosen key.
     */
    public interface CellViewOnClickListerner{
        void onClick(String id);

    }
}
