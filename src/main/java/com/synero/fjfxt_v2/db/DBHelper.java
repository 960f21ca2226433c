/*
 * Defines the single local SQLite table that holds both unit records and contact records in one
 * wide row, plus the set of column names that TxlDao walks to turn JSON objects into rows.
 * onCreate builds the table inside a transaction, and onUpgrade discards every row by dropping and
 * rebuilding it. COLUMN_NAME_SET is filled once in a static block and read by the insert code, so
 * it has to stay in step with the CREATE statement.
 */
package com.synero.fjfxt_v2.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synero.fjfxt_v2.push.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {
    private final String TAG = this.getClass().getSimpleName();

    public static final String DATABASE_NAME = "txl.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which wipes all
     * stored rows.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String TABLE_NAME_TXL_TABLE = "txlTable";
    /**
     * _id is the local autoincrement key, and D_id holds the record id taken from the JSON data.
     * D_id has integer affinity, but SQLite still keeps text values such as "null" or "p12" as
     * text. IF NOT EXISTS lets onCreate and onUpgrade both run this statement without error.
     */
    public static final String DB_CREATE_TABLE_LOGIN_ACCOUNT = "CREATE TABLE IF NOT EXISTS  " +
            TABLE_NAME_TXL_TABLE + " (_id integer primary key autoincrement ,"
            + "D_id integer, "
            + "unit_id integer , "
            + "unit_name text, "
            + "unit_code text, "
            + "unit_fax text, "
            + "unit_address text, "
            + "unit_phone text , "
            + "unit_remark text, "
            + "unit_create_time text, "
            + "parent_id integer, "
            + "unit_order_id integer, "
            + "unit_contact_id integer , "
            + "address text, "
            + "duty text, "
            + "email text, "
            + "fax text, "
            + "mobileid text , "
            + "phone2 text, "
            + "phone3 text, "
            + "name text, "
            + "phone text, "
            + "remark text ,"
            + "sex text, "
            + "workunit text, "
            + "create_time text, "
            + "order_id integer ,"
            + "isatphone text ,"
            + "isatphone2 text );";

    /**
     * Removes every row but keeps the table and its schema.
     */
    public static final String DB_DELETE_ALL_DATA = "DELETE FROM " + TABLE_NAME_TXL_TABLE;

    /**
     * A HashSet, so its iteration order is unspecified. The insert code puts values by column
     * name, so that order does not matter there.
     */
    public static final Set<String> COLUMN_NAME_SET = new HashSet<>();

    public static final String KEY_ID = "_id";
    public static final String KEY_DATA_ID = "D_id";
    public static final String KEY_unit_id = "unit_id";
    public static final String KEY_unit_name = "unit_name";
    public static final String KEY_unit_code = "unit_code";
    public static final String KEY_Uunit_fax = "unit_fax";
    public static final String KEY_unit_address = "unit_address";
    public static final String KEY_unit_phone = "unit_phone";
    public static final String KEY_unit_remark = "unit_remark";
    public static final String KEY_unit_create_time = "unit_create_time";
    public static final String KEY_parent_id = "parent_id";
    public static final String KEY_unit_order_id = "unit_order_id";
    public static final String KEY_unit_contact_id = "unit_contact_id";
    public static final String KEY_address = "address";
    public static final String KEY_duty = "duty";
    public static final String KEY_email = "email";
    public static final String KEY_fax = "fax";
    public static final String KEY_mobileid = "mobileid";
    public static final String KEY_phone2 = "phone2";
    public static final String KEY_phone3 = "phone3";
    public static final String KEY_name = "name";
    public static final String KEY_phone = "phone";
    public static final String KEY_remark = "remark";
    public static final String KEY_sex = "sex";
    public static final String KEY_workunit = "workunit";
    public static final String KEY_create_time = "create_time";
    public static final String KEY_order_id = "order_id";
    public static final String KEY_isatiphone = "isatphone";
    public static final String KEY_isatiphone2 = "isatphone2";

    static {
        // Every column of the CREATE statement must be listed here. A column left out is never
        // written by the TxlDao inserts, and a name that is not in the table makes the insert
        // fail.
        COLUMN_NAME_SET.add(KEY_ID);
        COLUMN_NAME_SET.add(KEY_DATA_ID);
        COLUMN_NAME_SET.add(KEY_unit_id);
        COLUMN_NAME_SET.add(KEY_unit_name);
        COLUMN_NAME_SET.add(KEY_unit_code);
        COLUMN_NAME_SET.add(KEY_Uunit_fax);
        COLUMN_NAME_SET.add(KEY_unit_address);
        COLUMN_NAME_SET.add(KEY_unit_phone);
        COLUMN_NAME_SET.add(KEY_unit_remark);
        COLUMN_NAME_SET.add(KEY_unit_create_time);
        COLUMN_NAME_SET.add(KEY_parent_id);
        COLUMN_NAME_SET.add(KEY_unit_order_id);
        COLUMN_NAME_SET.add(KEY_unit_contact_id);
        COLUMN_NAME_SET.add(KEY_address);
        COLUMN_NAME_SET.add(KEY_duty);
        COLUMN_NAME_SET.add(KEY_email);
        COLUMN_NAME_SET.add(KEY_fax);
        COLUMN_NAME_SET.add(KEY_mobileid);
        COLUMN_NAME_SET.add(KEY_phone2);
        COLUMN_NAME_SET.add(KEY_phone3);
        COLUMN_NAME_SET.add(KEY_name);
        COLUMN_NAME_SET.add(KEY_phone);
        COLUMN_NAME_SET.add(KEY_remark);
        COLUMN_NAME_SET.add(KEY_sex);
        COLUMN_NAME_SET.add(KEY_workunit);
        COLUMN_NAME_SET.add(KEY_create_time);
        COLUMN_NAME_SET.add(KEY_order_id);
        COLUMN_NAME_SET.add(KEY_isatiphone);
        COLUMN_NAME_SET.add(KEY_isatiphone2);
    }

    /**
     * Passing the name and version only sets up the helper; the file is opened, created or
     * upgraded on the first getWritableDatabase or getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * If execSQL throws, the exception is only printed and the transaction is not marked
     * successful, so endTransaction rolls it back and leaves no table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(DB_CREATE_TABLE_LOGIN_ACCOUNT);
            LogUtils.d(TAG, "createTable");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ignores both version numbers and always drops and recreates the table, so a newer schema
     * starts empty until loadNewData fills it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME_TXL_TABLE);
        db.execSQL(DB_CREATE_TABLE_LOGIN_ACCOUNT);
        LogUtils.d(TAG, "onUpgrade");
    }

}
