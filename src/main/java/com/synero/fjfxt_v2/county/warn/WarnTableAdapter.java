/*
 * Feeds the warning JSON array to a TableFixHeaders table, with one body row per array element.
 * The header row and the fixed left column are addressed by index -1. getView picks a header or
 * body cell by the sign of the row, and getCellString maps each column to a JSON field. Every body
 * cell forwards its row's record to the listener set through setCellOnClickLiterner, while widths
 * and heights come from dimension resources.
 */
package com.synero.fjfxt_v2.county.warn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.util.List;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarnTableAdapter extends BaseTableAdapter {

	private Context mContext;
	private JSONArray mArray;
	private List<String> mHeadList;

	private LayoutInflater mInfalter;

	private CellViewOnClickListerner mCellViewOnClickListerner;

	public WarnTableAdapter(Context context, JSONArray array, List<String> headList) {
		mContext = context;
		mArray = array;
		mHeadList = headList;

		mInfalter = LayoutInflater.from(mContext);
	}

	@Override
	public int getRowCount() {
		return mArray == null? 0 : mArray.length();
	}

	@Override
	public int getColumnCount() {
		// Counts only the scrolling columns; the first header belongs to the fixed column -1, so
		// six headers give columns 0 to 4.
		return mHeadList == null? 0 : mHeadList.size() - 1;
	}

	@Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent) {
		View view = null;
		final int viewType = getItemViewType(row, column);
		switch (viewType) {
		case TYPE_TABLE_HEAD:
			view = getHeadView(row, column, convertView, parent);
			break;
		case TYPE_TABLE_ROW:
			view = getBodyView(row, column, convertView, parent);
			break;

		default:
			break;
		}

		// The listener is reattached on every call, so a recycled view always reports the row it
		// now shows; header clicks do nothing.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewType == TYPE_TABLE_ROW) {
						JSONObject obj = mArray.optJSONObject(row);
						if (mCellViewOnClickListerner != null) {
							mCellViewOnClickListerner.onClick(obj);
						}
					}
				}
			});
		}
		return view;
	}

	@Override
	public int getWidth(int column) {
		// Column 0 holds the warning name and gets its own width, while the fixed column -1 and
		// the others share the standard width.
		return column == 0? mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_width_warnnm)
				: mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_width);
	}

	@Override
	public int getHeight(int row) {
		return mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_height);
	}

	private static final int TYPE_TABLE_HEAD = 0;
	private static final int TYPE_TABLE_ROW = 1;

	@Override
	public int getItemViewType(int row, int column) {
		// Row -1 is the header row, including the corner cell at column -1; the column plays no
		// part in the choice.
		return row < 0? TYPE_TABLE_HEAD : TYPE_TABLE_ROW;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private View getHeadView(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.bxsk_header, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.mHtv);
		// Shifted by one because header columns start at -1: column -1 reads "行政区划" and column 0
		// reads "预警名称".
		tv.setText(mHeadList.get(column + 1));
		return convertView;
	}

	private View getBodyView(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.bxsk_body, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.mTv);
		tv.setText(getCellString(row, column));
		return convertView;
	}

	private String getCellString(int row, int column) {
		if (row == -1) {
			return mHeadList.get(column);
		} else {
			return getCellString(mArray.optJSONObject(row), column);
		}
	}

	/**
	 * 获取单元格中的值
	 * @param obj
	 *            结构数据
	 * @param column
	 *            列号
	 * @return
	 */
	private String getCellString(JSONObject obj, int column) {
		// Columns outside -1 to 4 keep the "-" placeholder, while missing fields give empty text
		// instead.
		String strText = "-";
		switch (column) {
		case -1:
			strText = obj.optString("ADNM");
			break;
		case 0:
			strText = obj.optString("WARNNM");
			break;
		case 1:
			strText = obj.optString("WARNGRADENM");
			break;
		case 2:
			strText = obj.optString("WARNSTATUSNM");
			break;
		case 3:
			// The time text passes through DateConfig.repalceTime and is then reformatted from a
			// full date-time to month, day and hour.
			strText = TimeUtils.changeDateFormat(DateConfig.repalceTime(obj.optString("WARNSTM")), "yyyy-MM-dd HH:mm:ss",
					"MM月dd日HH时");
			break;
		case 4:
			strText = TimeUtils.changeDateFormat(DateConfig.repalceTime(obj.optString("WARNETM")), "yyyy-MM-dd HH:mm:ss",
					"MM月dd日HH时");
			break;
		default:
			break;
		}
		return strText;
	}

	/**
	 * Only one listener is held: a later call replaces it, and null makes cell clicks do nothing.
	 */
	public void setCellOnClickLiterner(CellViewOnClickListerner literner) {
		this.mCellViewOnClickListerner = literner;
	}

	/**
	 * 一个表格单元格的点击事件。
	 */
	public interface CellViewOnClickListerner {
		/**单元格点击事件
		 * @param jsonObj 当前单元格对应的一条记录数据。
		 */
		void onClick(JSONObject jsonObj);
	}

}
