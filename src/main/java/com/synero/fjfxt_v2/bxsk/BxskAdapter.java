/*
 * Supplies the cells of a TableFixHeaders grid from a JSON array of station records. The grid asks
 * for row -1 as the fixed header row and column -1 as the fixed first column. headers[0] therefore
 * labels column -1, and every lookup uses headers[column + 1]. Body cells read one JSON key per
 * column in getCellTitle. Tapping any body cell hands that row's whole object to the registered
 * listener.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxskAdapter extends BaseTableAdapter {

	// 单元格类型：内容行、表头
	private static final int TYPE_TABLE_ROW = 1;
	private static final int TYPE_TABLE_HEAD = 0;
	LayoutInflater mInflater = null;
	Context context = null;
	JSONArray array = null;
	/**
	 * Seven labels: index 0 is the fixed name column, and indices 1 to 6 are the scrollable
	 * columns 0 to 5.
	 */
	String[] headers = new String[] { "水库名称", "来报时间", "水位\n(m)", "入库流量\n(m³/s)", "出库流量\n(m³/s)", "库容\n(百万m³)",
			"面雨量\n(mm)" };
	private CellViewOnClickListerner mCellViewOnClickListerner;

	public BxskAdapter(Context context, JSONArray array) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.array = array;
	}

	@Override
	public int getRowCount() {
		return array.length();
	}

	@Override
	public int getColumnCount() {
		// Minus one because headers[0] belongs to the fixed column -1, which is not counted. Seven
		// headers give six scrollable columns.
		return headers.length-1;
	}

	@Override
	public int getWidth(int column) {
		// Every column gets the same width, whatever the column index.
		return context.getResources().getDimensionPixelSize(R.dimen.bxsk_width);
	}

	@Override
	public int getHeight(int row) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.bxsk_height);
	}

	@Override
	public View getView(final int row, final int column, View convertView,
			ViewGroup parent) {
		View view = null;
		final int viewType = getItemViewType(row, column);
		switch (viewType) {
		case TYPE_TABLE_HEAD:
			view = getHeaderView(row, column, convertView, parent);
			break;
		case TYPE_TABLE_ROW:
			view = getBody(row, column, convertView, parent);
			break;
		default:
			break;
		}
		if (view != null) {
			// A fresh listener is attached on each bind, so a recycled view always reports its
			// current row.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Header cells get a listener too, but it does nothing for them.
					if (viewType == TYPE_TABLE_ROW) {
						JSONObject jsonObj = array.optJSONObject(row);
						if (mCellViewOnClickListerner != null) {
							mCellViewOnClickListerner.onClick(jsonObj);
						}

					}

				}
			});
		}

		return view;
	}

	@Override
	public int getItemViewType(int row, int column) {
		// Only the row decides the type, so the corner cell at row -1 and column -1 is also a
		// header.
		return row < 0 ? TYPE_TABLE_HEAD : TYPE_TABLE_ROW;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private View getBody(int row, int column, View convertView, ViewGroup parent) {
		TextView textView;
		// Recycled views are reused as they are. The cast below requires the root of the bxsk_body
		// layout to be a TextView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bxsk_body, parent, false);
		}
		textView = (TextView) convertView;
		textView.setText(getCellString(row, column));

		return convertView;
	}

	public String getCellString(int row, int column) {
		String string;
		if (row == -1) {
			// Uses the same +1 offset as getHeaderTitle, so row -1 and column 0 gives headers[1].
			string = headers[column+1];
		} else {
			JSONObject obj = array.optJSONObject(row);
			string = getCellTitle(obj, column);
		}
		return string;
	}

	private View getHeaderView(int row, int column, View convertView,
			ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bxsk_header, parent, false);
		}
		textView = (TextView) convertView;
		textView.setText(getHeaderTitle(row, column));

		return convertView;
	}

	private String getHeaderTitle(int row, int column) {
		return headers[column+1];
	}

	/**
	 * 获取指定列的单元格内容
	 */
	public String getCellTitle(JSONObject jsonObj, int colNumber) {
		String string;
		switch (colNumber) {
		case -1:
			string = jsonObj.optString("name", "-");
			break;
		case 0:

			string = jsonObj.optString("time", "-");
			// The T separator becomes a space so the text fits the yyyy-MM-dd HH:mm:ss pattern,
			// which is then shortened to MM-dd HH:mm.
			string = TimeUtils.changeDateFormat(string.trim().replace("T", " "),
					"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
			break;
		case 1:
			string = jsonObj.optString("val", "-");
			break;
		case 2:
			string = jsonObj.optString("inq_val", "-");
			break;
		case 3:
			string = jsonObj.optString("otq_val", "-");
			break;
		case 4:
			string = jsonObj.optString("w_val", "-");
			break;
		case 5:
			string = jsonObj.optString("rain_val", "-");
			break;

		default:
			// Any column outside -1 to 5 shows a dash. A missing key also shows a dash through the
			// optString default.
			return "-";
		}
		// Trimming and the T-to-space swap apply to every column's value, not only the time.
		return string.trim().replace("T", " ");
	}

	/**
	 * 设置内容区域的点击监听器
	 */
	public void setCellOnClickLiterner(
			CellViewOnClickListerner cellOnClickLiterner) {
		this.mCellViewOnClickListerner = cellOnClickLiterner;
	}

	public interface CellViewOnClickListerner {

		void onClick(JSONObject jsonObj);
	}
}
