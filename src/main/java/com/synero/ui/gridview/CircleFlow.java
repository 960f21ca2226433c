package com.synero.ui.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.synero.fjfxt_v2.R;

/**
 * GridView水平滚动状态框控件类
 */
public class CircleFlow extends View implements GridViewFlow {

    private HGridView gv;

    // Default dimensions
    private int radius = 4;
    private int circleSep = 10;

    // Painters
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Only valid data
    private int currentScroll = 0;
    private int mCount = 0;
    private int drawStartX = 0;
    private int drawStartY = 0;

    public CircleFlow(Context context) {
        super(context);
        initColors(0xffffffff, 0xffffffff);
    }


    /**
     * @param context
     * @param attrs
     */
    public CircleFlow(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedValues = context.obtainStyledAttributes(
                attrs, R.styleable.HGridViewFlowIndicator);
        // Styleable entries are read by index: 0 fill color, 1 stroke color, 2 radius, 3 circle
        // gap.
        int fillColor = typedValues.getColor(0, 0xffffffff);
        int strokeColor = typedValues.getColor(1, 0x88ffffff);


        // getDimension returns pixels, and the cast truncates any fraction.
        radius = (int) typedValues.getDimension(2, radius);
        circleSep = (int) typedValues.getDimension(3, circleSep);

        initColors(fillColor, strokeColor);
        typedValues.recycle();
    }

    /**
     * This constructor skips initColors, so both paints keep their Paint defaults.
     */
    public CircleFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = mCount;
        // Nothing is drawn for zero or one page.
        if (count > 1) {
            //draw stroked circles
            calculateMiddlePosition();
            for (int iLoop = 0; iLoop < count; iLoop++) {
                // Circle centers are spaced 2*radius+circleSep apart. With radius 4 and gap 10
                // they fall at 4, 22, 40 from drawStartX.
                canvas.drawCircle(drawStartX + radius + (radius * 2 + circleSep) * iLoop,
                        drawStartY + radius, radius, mPaintStroke);
            }

            // draw the filled circle according to the current scroll
            // x=i*(2*R+r)
            int cx = currentScroll * (radius * 2 + circleSep);
            // currentScroll is a page index. Page 2 uses the same offset as stroke circle 2.
            canvas.drawCircle(drawStartX + radius + cx,
                    drawStartY + radius, radius, mPaintFill);
        }
    }

    //计算开始绘画位置，使其居中
    private void calculateMiddlePosition() {
        if (mCount == 0)
            return;
        int width = getWidth();
        int height = getHeight();

        // Total width of the row. For example, 3 pages give 4*2*3 + 2*10 = 44.
        int drawWidth = radius * 2 * mCount + (mCount - 1) * circleSep;
        int drawHeight = radius * 2;


        // Integer division centers the row. The start is negative when the row is wider than the
        // view.
        drawStartX = (width - drawWidth) / 2;
        drawStartY = (height - drawHeight) / 2;
    }

    /**
     * set the strok radius etc. and the fill color
     *
     * @param fillColor       is the color that is used for the current
     *                        scrolling position
     * @param strokePageColor is the color for all other positions
     */
    private void initColors(int fillColor, int strokePageColor) {
        // Both paints use FILL, so the circles differ only by color.
        mPaintStroke.setStyle(Paint.Style.FILL);
        mPaintStroke.setColor(strokePageColor);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);
    }

    /**
     * Set the HGridView reference to notify for Switch-Events
     *
     * @param gv
     */
    @Override
    public void setHGridView(HGridView gv) {
        this.gv = gv;

        // register and get current scroll-position and total-count
        if (this.gv != null) {
            // The page count is read once here. A later page change needs another setHGridView
            // call.
            mCount = this.gv.getPage();
        }
    }

    @Override
    public void onSwitched(int position) {
        currentScroll = position;
        invalidate();
    }
}
