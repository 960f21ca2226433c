/*
 * Shows every field of one typhoon track point as one block of labelled text, built from the
 * String[13] intent extra "CURTFITEM". The name and number form the header title, and the left
 * title button closes the screen.
 */
package com.synero.fjfxt_v2.tflj;

import android.view.View;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;

/**
 * 台风路径点详情。"CURTFITEM" 为 String[13]：
 * {time, lon, lat, power, pressure, speed, move_dir, move_speed, radius7str, radius10str,
 * forecasttype, name, tfbh}
 */
public class TFDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvDetail;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.tflj_detail);
        mTvDetail = (TextView) findViewById(R.id.tvDetail);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // The array is indexed up to v[12], so the extra must be present and hold at least 13
        // entries.
        String[] v = getIntent().getStringArrayExtra("CURTFITEM");
        setHeadTitle(v[11] + " " + v[12]);
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        String msg = "台风名称：%s(%s)\n类　　型：%s\n时　　间：%s\n经　　度：%s\n纬　　度：%s\n"
                + "中心风力：%s\n中心气压：%s\n中心风速：%s\n移动方向：%s\n"
                + "移动速度：%s\n7级风圈半径：%s\n10级风圈半径：%s";
        mTvDetail.setText(String.format(msg, v[11], v[12], v[10], v[0], v[1], v[2],
                unit(v[3], "级"), unit(v[4], "百帕"), unit(v[5], "米/秒"), v[6],
                unit(v[7], "公里/小时"), unit(v[8], "公里"), unit(v[9], "公里")));
    }

    /**
     * 空值不加单位
     */
    private String unit(String value, String unit) {
        // Only null or empty values lose the unit: unit("", "级") gives "", while unit("12", "级")
        // gives "12级".
        return value == null || value.length() == 0 ? "" : value + unit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibLeftButton) {
            finish();
        }
    }
}
