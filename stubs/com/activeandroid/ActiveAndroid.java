// Stand-in for ActiveAndroid: a small working replacement of the members this app calls, written
// for this build. The database is named by the manifest meta-data AA_DB_NAME / AA_DB_VERSION; the
// tables of the model classes listed in AA_MODELS (comma separated) are created on first open.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.util.SQLiteUtils;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (meta == null) meta = new Bundle();
        Object version = meta.get("AA_DB_VERSION");
        final String models = meta.getString("AA_MODELS", "");
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), meta.getString("AA_DB_NAME", "Application.db"),
                null, version == null ? 1 : Integer.parseInt(version.toString())) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only the classes listed in AA_MODELS get tables here; ActiveAndroid scans the
                // app for Model subclasses when that list is absent.
                for (String name : models.split(",")) {
                    if (name.trim().length() == 0) continue;
                    try {
                        db.execSQL(SQLiteUtils.createTableDefinition(Class.forName(name.trim())));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version change this only reruns onCreate; ActiveAndroid also runs the SQL
                // migration scripts kept in assets/migrations.
                onCreate(db);
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) sHelper.close();
        sHelper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
