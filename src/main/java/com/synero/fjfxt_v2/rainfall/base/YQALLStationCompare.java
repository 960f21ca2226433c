/*
 * Orders YQItem objects by area_code using Chinese-locale collation, returning only -1, 0 or 1.
 */
package com.synero.fjfxt_v2.rainfall.base;

import com.synero.fjfxt_v2.common.entity.YQItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class YQALLStationCompare implements Comparator<YQItem> {
    @Override
    public int compare(YQItem lhs, YQItem rhs) {
        String lArea = lhs.area_code;
        String rArea = rhs.area_code;
        // A Collator is fetched on every call, and locale collation can order non-ASCII codes
        // differently from String.compareTo.
        Collator ca = Collator.getInstance(Locale.CHINA);
        if (ca.compare(lArea, rArea) < 0) {
            return -1;
        } else if (ca.compare(lArea, rArea) > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
