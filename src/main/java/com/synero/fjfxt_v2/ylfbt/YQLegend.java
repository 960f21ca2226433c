package com.synero.fjfxt_v2.ylfbt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a rainfall legend into a bitmap. The constructor filters the rows of the "data" array,
 * scales the dp sizes by density, and sizes the bitmap for the title plus one swatch per row.
 * drawLegend then paints a white background, the title and stacked color swatches with their start
 * values. getBitmap returns the bitmap, which stays blank until drawLegend has run.
 */
public class YQLegend {

	/** 图例中文字标题 */
	private String mTitle;
	/** 图利使用的雨量点数据 */
	private ArrayList<JSONObject> mYuliData;
	/** 标题字体大小 */
	private int mTitleSize=13;
	/** 文字字体大小 */
	private int mTxtSize=10;
	/** 文字距离canvas的边距 */
	private RectF mPaddingRect;// 文字距离四边的边距
	/** 每个颜色的色块的宽度和高度 */
	private int mPreWidth=20, mPreHeight=20;
	/** 色块与文字的间隔 */
	private int mSep=5;
	/** 画图例的canvas */
	private Bitmap mBitmap;

	/**
	 * 初始化图例（图例必须有雨量点数据才能画）
	 * 
	 * @param obj
	 *            图例里的数据都在这个json的data字段里
	 * @param htime
	 *            图例里起始时间距离结束时间差多少小时
	 * @param density
	 *            dp转px用
	 */
	public YQLegend(JSONObject obj, String htime, float density) {
		// Only rows whose start and end rainfall differ are kept; their count sets both the bitmap
		// height and the number of swatches.
		mYuliData = filter(obj.optJSONArray("data"));

		mTitle = String.format("%s小时降雨图例", htime);

		// Values are in dp until here; with density 2, the title becomes 26px and each swatch
		// 40x40px.
		mTitleSize = (int) (mTitleSize * density);
		mTxtSize = (int) (mTxtSize * density);
		mPreHeight = (int) (mPreHeight * density);
		mPreWidth = (int) (mPreWidth * density);
		mSep = (int) (mSep * density);
		mPaddingRect = new RectF(2 * density, 2 * density, 2 * density, 2
				* density);

		// Must come after scaling and filtering, because the size depends on both.
		float[] size = calulateSize();
		mBitmap = Bitmap.createBitmap((int) size[0], (int) size[1],
				Bitmap.Config.ARGB_8888);
	}


	public void drawLegend() {
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawColor(Color.WHITE);
		drawTitle(canvas);
		drawColor(canvas);
	}


	public Bitmap getBitmap() {
		return mBitmap;
	}

	/***************************** privateMethod *************************************/

	/**
	 * 在图例里绘画图例标题
	 * 
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas) {

		String title = mTitle;
		float fontSize = mTitleSize;

		Paint pen = new Paint();
		pen.setColor(Color.BLACK);
		pen.setTextSize(fontSize);

		// The baseline sits at the top padding plus the font size, putting the title just inside
		// the top padding.
		canvas.drawText(title, mPaddingRect.left, mPaddingRect.top + fontSize,
				pen);

	}

	/**
	 * 在图例中绘画各个颜色的条带和对应的文字
	 * 
	 * @param canvas
	 */
	private void drawColor(Canvas canvas) {

		// Swatches start below the title's height plus the gap.
		float paddingtop = mTitleSize + mPaddingRect.top + mSep;// 标题的下面
		// The extra 20 here and the 10 below are raw pixels, not scaled by density.
		float paddingleft = mPaddingRect.left + 20;// 留出20像素的左边距
		float width = mPreWidth;
		float height = mPreHeight;
		float paddingleft_txt = 10 + paddingleft + width;
		int len = mYuliData.size();

		Paint paint_txt = new Paint();
		paint_txt.setColor(Color.BLACK);
		paint_txt.setTextSize(mTxtSize);
		Paint paint_fill = new Paint();
		paint_fill.setStyle(Paint.Style.FILL);

		for (int i = 0; i < len; i++) {
			JSONObject o = mYuliData.get(i);
			String startdrp = NumberUtil.format(o.optDouble("startdrp", 0), "");
			String color = o.optString("color","#ffffff");
			// A row without a color falls back to white.
			int fillColor = Color.parseColor(color);

			// Row i's top is i swatch heights below paddingtop; with height 20 and paddingtop 20,
			// row 2 spans 60 to 80.
			float h = i * height + paddingtop;
			RectF r = new RectF(paddingleft, h, paddingleft + width, h + height);

			paint_fill.setColor(fillColor);
			canvas.drawRect(r, paint_fill);
			if (i != len - 1) {
				// 最后一个色块不绘制文字
				canvas.drawText(startdrp, paddingleft_txt, h + height, paint_txt);
			}
		}

	}


	/**
	 * 将图例所需要的json数据里开始雨量=结束雨量的数据过滤掉
	 * 
	 * @param data
	 * @return
	 */
	private ArrayList<JSONObject> filter(JSONArray data) {
		ArrayList<JSONObject> list = new ArrayList<>();
		int len = JsonUtil.getLength(data);
		for (int i = 0; i < len; i++) {
			JSONObject o = data.optJSONObject(i);
			double start = o.optDouble("startdrp", 0);
			double end = o.optDouble("enddrp", 0);
			// Missing values count as 0, so a row lacking both fields is dropped.
			if (start != end) {
				list.add(o);
			}
		}
		return list;
	}


	/**
	 * 根据运行环境的字体大小和需要绘画的数据的多少，
	 * 计算出将包括所有的标题和色块的canvas的宽度和高度（像素）
	 */
	private float[] calulateSize() {

		String title = mTitle;
		float fontSize = mTitleSize;

		float width, height;

		Paint paint_title = new Paint();
		paint_title.setTextSize(fontSize);

		// The width is taken from the measured title text and side padding alone.
		width = paint_title.measureText(title) + mPaddingRect.left
				+ mPaddingRect.right;
		// With density 1 and 5 rows: 20*5 + 13 + 2 + 2 + 5 = 122 pixels high.
		height = mPreHeight * mYuliData.size() + fontSize + mPaddingRect.top
				+ mPaddingRect.bottom + mSep;

		return new float[]{width, height};
	}
}
