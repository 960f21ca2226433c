/*
 * Robolectric tests of the BxskActivity table, which is fed by the local server. One test opens
 * the table with the APP item from a sign-in answer, checks a row, opens that row's chart screen
 * and from its right button the water detail of the same station. The other test hands bindData an
 * error answer and expects only the header row to remain. Row and view texts are read through the
 * helpers borrowed from WaterTest.
 */
package com.synero.fjfxt_v2.bxsk;

import static com.synero.fjfxt_v2.water.WaterTest.detailList;
import static com.synero.fjfxt_v2.water.WaterTest.row;
import static com.synero.fjfxt_v2.water.WaterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.water.WaterDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class BxskTest extends StandInTestBase {

    @Test
    public void reservoirTableOpensItsChartAndTheWaterDetail() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BxskActivity.class)
                .putExtra("APP", app("fzuser", "fz123456", "bxsk"));
        BxskActivity a = Robolectric.buildActivity(BxskActivity.class, it).setup().get();
        final ViewGroup table = (ViewGroup) a.findViewById(R.id.table);
        // the table's rows: the header, then one a reservoir
        final ViewGroup rows = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        waitUntil(() -> rows.getChildCount() > 0);
        // Three children: the header plus two data rows; row 2 is the one checked and clicked.
        assertEquals(3, rows.getChildCount());
        List<String> cells = row(rows.getChildAt(2));
        assertEquals("东关水库", cells.get(0));
        double level = Double.parseDouble(cells.get(2));
        // Cells 2 and 5 are parsed as numbers, so a non-numeric cell fails the test with an
        // exception.
        assertTrue(level >= 28.2 && level <= 28.8 && Double.parseDouble(cells.get(5)) > 0);

        ((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
        BxskDetailActivity d = started(a, BxskDetailActivity.class);
        ListView readings = detailList(d);
        assertEquals("东关水库", text(d, R.id.tvTitle));
        assertEquals("汛限水位", text(d, R.id.tvJinjie));
        assertEquals("28.00m", text(d, R.id.tvJJValue));
        assertEquals("30.00m", text(d, R.id.tvBaozhengValue));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.flchart)).getChildCount());
        assertTrue(readings.getAdapter().getCount() > 0);
        // The shown current level must equal the level column of the first reading in the list,
        // with an "m" suffix.
        assertEquals(row(readings.getAdapter().getView(0, null, readings)).get(1) + "m", text(d, R.id.tvWaterValue));

        // its right button: the same station in the water detail
        d.getBtnRight().performClick();
        WaterDetailActivity w = started(d, WaterDetailActivity.class);
        detailList(w);
        assertEquals("东关水库", text(w, R.id.tvTitle));
        // Both detail screens must show the same current value for the station.
        assertEquals(text(d, R.id.tvWaterValue), text(w, R.id.tvWaterValue));
    }

    @Test
    public void answerWithoutDataLeavesOnlyTheHeader() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BxskActivity.class)
                .putExtra("APP", app("fzuser", "fz123456", "bxsk"));
        BxskActivity a = Robolectric.buildActivity(BxskActivity.class, it).setup().get();
        final ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.table)).getChildAt(0);
        final ViewGroup lines = (ViewGroup) rows.getChildAt(0);
        // Waiting for the first answer to be bound first means the count of 1 below shows that
        // bindData removed rows already drawn, keeping the header.
        waitUntil(() -> lines.getChildCount() > 0);
        // Called directly on the test thread with an answer that has no STATU field.
        a.bindData("{\"error\":{\"status_code\":500,\"message\":\"busy\"}}");
        assertEquals(1, lines.getChildCount());
    }
}
