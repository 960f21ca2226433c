/*
 * Replaces the whole contact table with the contents of a JSON array in one transaction, then
 * answers tree-browsing and name-search queries on it. Each JSON object becomes one row, and
 * objects without an _id (units) get a second "parent" row whose D_id is "p" plus its unit_id.
 * querySubs relies on these D_id markers ('null' for units, a real id for contacts, a "p" prefix
 * for parent rows) to list one level of the tree in order. curToJson turns the current row of any
 * returned cursor into a JSONObject.
 */
package com.synero.fjfxt_v2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.synero.fjfxt_v2.push.LogUtils;

import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 操作通讯录数据库
 */
public class TxlDao {

    public final String TAG = getClass().getSimpleName();
    // 公共字段
    public static final String NULL_STRING = "null";
    /**
     * Same value as the default rootId.
     */
    public static final int NULL_ID = -99;

    /**
     * Bound as the third querySubs argument, so rows whose unit_id equals it are left out of every
     * sub-list.
     */
    public int rootId = -99;

    /**
     * Passing null as the column array to query returns every column.
     */
    public static final String[] TXL_NEED_COLUNMS = null;

    /**
     * 对新增的通讯录JSON数据加载更新到数据库中
     *
     * @param c
     * @param jsonAry
     * @return 加载成功true,加载失败false
     */
    public boolean loadNewData(Context c, JSONArray jsonAry) {
        // A null or empty array returns false before the database is opened, so the existing rows
        // are kept.
        boolean isSuccess = false;
        if (jsonAry == null || jsonAry.length() <= 0) {
            return isSuccess;
        }

        long begin = System.currentTimeMillis();
        // Each call opens its own connection and closes it in the finally block, so callers must
        // not reuse the db afterwards.
        DBHelper dbHelp = new DBHelper(c);
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();
        try {
            StringBuilder sql = new StringBuilder();
            // The old rows are deleted inside the same transaction as the inserts, so a thrown
            // SQLException rolls back to the previous data. A single row that db.insert rejects
            // only returns -1 and does not undo the load.
            sql.append("DELETE FROM ").append(DBHelper.TABLE_NAME_TXL_TABLE);
            db.execSQL(sql.toString());

            long timebef = System.currentTimeMillis();
            int length = jsonAry.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonAry.optJSONObject(i);
                String id = obj.optString("_id");
                // Example: {"unit_id":"12"} with no _id gives a row with D_id "null" and unit_id
                // 12, and then a second row with D_id "p12" and parent_id 12.
                insertData(c, db, obj);
                if (StringUtils.isEmpty(id) || StringUtils.equals(id, TxlDao.NULL_STRING)) {
                    insertParentData(c, db, obj);
                }
            }
            long timeAfter = System.currentTimeMillis();
            LogUtils.e(TAG, "共添加 记录:" + length + "条，" + " 耗时：" + (timeAfter - timebef));
            // Set only after every object has been inserted; any SQLException before this point
            // leaves it false.
            isSuccess = true;
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (db != null)
                db.close();
        }

        // Measures the whole call, including the open and close, unlike the loop-only timing
        // above.
        LogUtils.d(TAG, "Insert and Parser DATA ------Record=" + jsonAry.length() + "+Use Time : "
                        + (System.currentTimeMillis() - begin));
        return isSuccess;
    }

    /**
     * 插入子节点时，对应的父节点信息重复插入：
     *
     * @param c
     * @param db
     * @param jsonObj
     */
    private void insertParentData(Context c, SQLiteDatabase db, JSONObject jsonObj) {
        // Builds the extra row that stands for a unit at the head of its own child list.
        ContentValues values = new ContentValues();

        String jsonKey;
        Iterator iterator = DBHelper.COLUMN_NAME_SET.iterator();
        while (iterator.hasNext()) {
            jsonKey = (String) iterator.next();
            // _id is assigned by SQLite, and D_id and parent_id are filled in the unit_id branch
            // below, so the loop must not overwrite them from JSON.
            if (DBHelper.KEY_DATA_ID.equals(jsonKey) || DBHelper.KEY_parent_id.equals(jsonKey) || DBHelper.KEY_ID.equals(jsonKey)) {
                continue;
            }

            if (DBHelper.KEY_unit_id.equals(jsonKey)) {
                String unitid = jsonObj.optString(jsonKey, "");
                // With unitid "12" this writes D_id "p12", unit_id 12 and parent_id 12. The "p"
                // prefix is what querySubs sorts first.
                values.put(DBHelper.KEY_DATA_ID, "p" + unitid);
                values.put(DBHelper.KEY_unit_id, unitid);
                values.put(DBHelper.KEY_parent_id, unitid);
                values.put(DBHelper.KEY_parent_id, unitid);
                continue;
            }
            // A key missing from the JSON is stored as "" rather than NULL.
            values.put(jsonKey, jsonObj.optString(jsonKey, ""));

        }
        db.insert(DBHelper.TABLE_NAME_TXL_TABLE, null, values);
    }

    /**
     * 构建数据需要的列名与键值：联系人，或子节点：
     *
     * @param c
     * @param db
     * @param jsonObj
     */
    public void insertData(Context c, SQLiteDatabase db, JSONObject jsonObj) {
        // Copies every known column from the JSON object into one row. The JSON "_id" is moved
        // into D_id.
        ContentValues values = new ContentValues();

        String jsonKey;
        Iterator iterator = DBHelper.COLUMN_NAME_SET.iterator();
        while (iterator.hasNext()) {
            jsonKey = (String) iterator.next();
            // D_id never comes from a JSON key of that name; it is filled from _id in the next
            // branch.
            if (DBHelper.KEY_DATA_ID.equals(jsonKey)) {
                continue;
            } else if (DBHelper.KEY_ID.equals(jsonKey)) {
                // When the object has no "_id" key, D_id becomes "null", which is how the queries
                // recognise unit rows.
                values.put(DBHelper.KEY_DATA_ID, jsonObj.optString("_id", NULL_STRING));
                continue;
            }
            // A missing key is stored as "", not NULL.
            values.put(jsonKey, jsonObj.optString(jsonKey, ""));

        }
        db.insert(DBHelper.TABLE_NAME_TXL_TABLE, null, values);
    }

    /**
     * 每个父节点下的(子节点，联系人)，统一根据parent_id(父节点id)来查
     *
     * @param c
     * @param db
     * @return
     */
    public Cursor querySubs(Context c, SQLiteDatabase db, String parent_id) {
        // The order matches the five placeholders: two in WHERE, rootId for the unit_id exclusion,
        // and two more in the CASE.
        String[] selectionArgs = {parent_id, parent_id, rootId + "", parent_id, parent_id};
        // For parent_id "12" this returns units whose parent is 12 (D_id 'null') and records with
        // a real D_id in unit 12. The CASE puts the "p12" head row first (-1), then child units
        // (0), then contacts (1). Ties are ordered by unit_order_id, unit_id and order_id.
        String sql = "select *  from %1$s where ((parent_id = ? and D_id ='null') or (unit_id =? and D_id <>'null')) and unit_id<> ?  order by " +
                "(case when substr(d_id,1,1)='p' then -1 when parent_id =? and D_id ='null' then 0  when unit_id =? and D_id <>'null' then 1   else 3 end), "
                + " unit_order_id asc, unit_id asc ,order_id asc ";

        // Only the table name is formatted into the text; every caller value is bound through
        // selectionArgs.
        sql = String.format(sql, DBHelper.TABLE_NAME_TXL_TABLE);
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 根据姓名关键字：模糊查找所有联系人
     *
     * @param c
     * @param db
     * @param keyWords 关键字
     * @return
     */
    public Cursor querySeach(Context c, SQLiteDatabase db, String keyWords) {
        // Excludes unit rows by their 'null' D_id.
        String Section = "D_id<>'null' and name like ?";
        // keyWords "Li" becomes "%Li%", which matches any name containing it. A % or _ inside
        // keyWords also acts as a LIKE wildcard.
        String[] selectionArgs = {"%" + keyWords + "%"};
        String groupBy = null;
        String having = null;
        String orderBy = "order_id asc";

        return db.query(DBHelper.TABLE_NAME_TXL_TABLE, TXL_NEED_COLUNMS,
                Section, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 获取当前Cursor对应的JSONObject
     *
     * @param cur 当前Cursor
     * @return 当前Cursor对应的JSONObject
     */
    public JSONObject curToJson(Cursor cur) {
        JSONObject personJson = new JSONObject();
        // A null or closed cursor gives an empty object instead of an exception.
        if (cur == null || cur.isClosed()) {
            return personJson;
        }
        // Reads whatever row the cursor is on, so the caller must move it to a row first. Every
        // column is read as text, and a NULL column gives a null value, which JSONObject.put
        // removes instead of storing.
        for (int i = 0; i < cur.getColumnCount(); i++) {
            String columnName = cur.getColumnName(i);
            try {
                personJson.put(columnName, cur.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return personJson;
    }
}
