/*
 * Converts up to seven daily duty records, taken in list order, into eight CBean rows. For each
 * row index, one branch reads a different pair of getters into a seven-slot name array and id
 * array. Days without a record are padded, and the slots are copied onto the row's day fields. A
 * list longer than seven makes the name array write throw ArrayIndexOutOfBoundsException, and a
 * null list throws on db.size(). An empty list gives rows whose names are all "" and whose ids are
 * all null.
 */
package com.synero.fjfxt_v2.zbxx;

import com.synero.fjfxt_v2.zbxx.bean.CBean;
import com.synero.fjfxt_v2.zbxx.bean.ZBXXInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of daily duty records into eight table rows, one per role in heads. Each row holds
 * seven day columns: Mon, Tue, Wed, Thu, Fri, Sat, Sun.
 */
public class ChangeD {
    /***
     * 数据的转化
     * @return list<CBean> 数据
     */
    public static List<CBean> dataChange(List<ZBXXInfo.DataBean> db) {
        // The array order fixes the row order, and the loop index picks both the row label and the
        // getter pair in its branch.
        String [] heads = {"带班","白天主班","白天副班","白天加强班","晚上主班","晚上副班","晚上加强班","值班司机"};
        List<CBean> rst = new ArrayList<>();

        // Each value of i matches exactly one of the separate if blocks, so every pass fills one
        // row.
        for (int i = 0; i < 8; i++) {
            CBean sbj = new CBean();
            if (i == 0) {
                sbj.Head = heads[i];

                // The slots are sized for seven days; record j goes to slot j.
                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size();j++){
                    // A record with no leader shows "-", which keeps it apart from a padded day
                    // that shows "".
                    name0[j] = db.get(j).getLeader_name() == null ? "-" : db.get(j).getLeader_name();
                    // This is string concatenation, so a null object from the getter becomes the
                    // text "null", not null.
                    id0[j] = db.get(j).getLeader_id() + "";

                }

                // k is the number of days with no record; 5 records give k = 2, padding slots 5
                // and 6, and 7 records give k = 0.
                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        // Padded ids stay null, so a caller can tell an absent day from a recorded
                        // one by its id.
                        id0[db.size() + f] = null;
                    }
                }

                // Slot 0 goes to Mon through slot 6 to Sun. The same mapping is repeated in every
                // branch.
                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            // These are separate if statements rather than else-if, but only the block whose index
            // equals i runs.
            if (i == 1) {
                sbj.Head = heads[i];

                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size(); j++){
                    name0[j] = db.get(j).getDay_duty_first() == null ? "-" : db.get(j).getDay_duty_first() ;
                    // The id is copied as returned, so a missing id stays null here rather than
                    // becoming "null".
                    id0[j] = db.get(j).getDay_duty_first_id();
                }

                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];

            }
            // The second daytime role reads its name and id exactly as the first daytime role
            // does.
            if (i == 2) {
                sbj.Head = heads[i];

                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size(); j++){
                    name0[j] = db.get(j).getDay_duty_second() == null ? "-" : db.get(j).getDay_duty_second() ;
                    id0[j] = db.get(j).getDay_duty_second_id();
                }

                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            if (i == 3) {
                sbj.Head = heads[i];

                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size(); j++){
                    // toString is called only after the null check, so a null third-shift value
                    // shows "-" instead of throwing.
                    name0[j] = db.get(j).getDay_duty_third() == null ? "-" :db.get(j).getDay_duty_third().toString() ;
                    // Here a null id stays null, while any other value is turned into its text
                    // form.
                    id0[j] = db.get(j).getDay_duty_third_id() == null ? null :db.get(j).getDay_duty_third_id().toString();
                }

                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            // The night rows mirror the day rows: first, second, then third role, with the same
            // null and padding rules.
            if (i == 4) {
                sbj.Head = heads[i];

                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size(); j++){
                    name0[j] = db.get(j).getNight_duty_first() == null ? "-" : db.get(j).getNight_duty_first() ;
                    id0[j] = db.get(j).getNight_duty_first_id();

                }

                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            // A null second night-shift name shows "-", and the id is copied as is.
            if (i == 5) {
                sbj.Head = heads[i];
                String[] name0 = new String[7];
                String[] id0 = new String[7];

                for (int j = 0; j < db.size(); j++){
                    name0[j] = db.get(j).getNight_duty_second() == null ? "-" : db.get(j).getNight_duty_second() ;
                    id0[j] = db.get(j).getNight_duty_second_id();
                }

                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            if (i == 6) {
                sbj.Head = heads[i];

                String[] name0 = new String[7];
                String[] id0 = new String[7];
                for (int j = 0; j < db.size(); j++) {
                    // Like the daytime third role, name and id are null-checked before toString.
                    name0[j] = db.get(j).getNight_duty_third() == null ? "-" : db.get(j).getNight_duty_third().toString();
                    id0[j] = db.get(j).getNight_duty_third_id() == null ? null : db.get(j).getNight_duty_third_id().toString();
                }

                int k = 7 - db.size();
                if (k >0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }
            // The driver row follows the leader row's rules, including turning the id into text by
            // concatenation.
            if (i == 7) {
                sbj.Head = heads[i];
                String[] name0 = new String[7];
                String[] id0 = new String[7];

                for (int j = 0; j < db.size();j++){
                    name0[j] = db.get(j).getDriver_name() == null ? "-" : db.get(j).getDriver_name();
                    // A null driver id object becomes the text "null", the same as at the leader
                    // row.
                    id0[j] = db.get(j).getDriver_id() + "";
                }

                // The padding count repeats in every branch because each branch builds its own
                // arrays.
                int k = 7 - db.size();
                if (k > 0) {
                    for (int f = 0; f < k; f++) {
                        name0[db.size() + f] = "";
                        id0[db.size() + f] = null;
                    }
                }

                sbj.Mon=name0[0];
                sbj.MonID=id0[0];

                sbj.Tue=name0[1];
                sbj.TueID=id0[1];

                sbj.Wed=name0[2];
                sbj.WedID=id0[2];

                sbj.Thu = name0[3];
                sbj.ThuID= id0[3];

                sbj.Fri=name0[4];
                sbj.FriID= id0[4];

                sbj.Sat=name0[5];
                sbj.SatID= id0[5];

                sbj.Sun=name0[6];
                sbj.SunID = id0[6];
            }

            // Rows are appended in loop order, so rst index i holds heads[i].
            rst.add(sbj);
        }
        // The returned list always has eight rows.
        return rst;
    }


}
