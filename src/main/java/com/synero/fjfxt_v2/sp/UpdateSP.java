/*
 * Thin wrapper over the "updatesp" preferences file, holding string values such as the last
 * update-check time.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本更新检查的记录（lasttime：上次检查时间，首次运行为空）。
 */
public class UpdateSP {
    private SharedPreferences mSp;

    public UpdateSP(Context context) {
        mSp = context.getSharedPreferences("updatesp", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously before returning.
        mSp.edit().putString(key, value).commit();
    }
}
