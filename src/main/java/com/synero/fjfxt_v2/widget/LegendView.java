/*
 * Compound view that inflates a layout holding a legend image and a toggle button, and adds that
 * layout to itself. Tapping the button hides or shows the legend and swaps the button's icon to
 * match. The two XML constructors also take a drawable from the LegendView styleable and put it in
 * the legend image, and setImage replaces that image later from code.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synero.fjfxt_v2.R;

/**
 * 图例预览界面
 */
public class LegendView extends LinearLayout {
    private Context mContext;
    private View mRootView;
    private ImageView mImgTuli;
    private ImageView mImgBtn;

    public LegendView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public LegendView(Context context, AttributeSet attrs) {
        // Passes a default style of 0 to the three-argument super constructor. initView must run
        // before the attributes are read, because the drawable goes into the inflated image view.
        super(context, attrs, 0);
        this.mContext = context;
        initView();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LegendView);
        // Index 0 is the first attribute of the LegendView styleable. When it is absent, the image
        // keeps whatever the layout gives it.
        Drawable drawable = mTypedArray.getDrawable(0);
        if (drawable != null) {
            mImgTuli.setImageDrawable(drawable);
        }
        mTypedArray.recycle();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LegendView);
        Drawable drawable = mTypedArray.getDrawable(0);
        if (drawable != null) {
            mImgTuli.setImageDrawable(drawable);
        }
        mTypedArray.recycle();
    }

    private void initView() {
        // With attachToRoot set to true, the layout is added under this LinearLayout and the
        // returned view is this view, so the lookups below search it.
        mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.temp_yq_lenged_layout,
                this, true);
        mImgTuli = (ImageView) mRootView.findViewById(R.id.iv_tuli);
        mImgBtn = (ImageView) mRootView.findViewById(R.id.ivtuli_btn);
        mImgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility alone holds the toggle state: a visible legend becomes GONE, which
                // frees its space, and any other state shows it.
                if(mImgTuli.getVisibility() == View.VISIBLE){
                    mImgTuli.setVisibility(View.GONE);
                    mImgBtn.setImageResource(R.mipmap.btn_tl);
                } else {
                    mImgTuli.setVisibility(View.VISIBLE);
                    mImgBtn.setImageResource(R.mipmap.tuli_close);
                }
            }
        });
    }

    public void setImage(int imgID) {
        mImgTuli.setImageResource(imgID);
    }

}
