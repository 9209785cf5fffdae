package com.caltanix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's local SQLite database. It keeps the downloaded string tables, one row per resource
 * md5 and language folder.
 */
public class CGDBInstance {
    private static final String LOG_TAG = "CGDBInstance";
    private static final String DB_NAME = "caltanix_sdk.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_STRING_VALUES = "string_values";

    private static CGDBInstance instance;
    private final SQLiteOpenHelper helper;

    private CGDBInstance(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_STRING_VALUES
                        + " (md5 TEXT NOT NULL, lang TEXT NOT NULL, strings TEXT NOT NULL, PRIMARY KEY (md5, lang))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opened on the active context on first use.
     */
    public static synchronized CGDBInstance getInstance() {
        if (instance == null) {
            instance = new CGDBInstance(ContextConstantUtils.getActiveContext().getApplicationContext());
        }
        return instance;
    }

    public boolean languageStrHasExist(String md5, String lang) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE_STRING_VALUES,
                "md5 = ? AND lang = ?", new String[]{md5, lang}) > 0;
    }

    /**
     * The stored table for the md5 and language, or null when there is none or it can't be read.
     */
    public StringValuesBean getStringBean(String md5, String lang) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_STRING_VALUES, new String[]{"strings"},
                "md5 = ? AND lang = ?", new String[]{md5, lang}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return new StringValuesBean(md5, lang, new JSONArray(cursor.getString(0)));
            }
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.e, e, LOG_TAG, "getStringBean: stored strings unreadable");
        }
        return null;
    }

    /**
     * Stores the table, replacing one kept for the same md5 and language.
     */
    public void addStringBean(StringValuesBean bean) {
        ContentValues values = new ContentValues();
        values.put("md5", bean.getMd5());
        values.put("lang", bean.getLang());
        values.put("strings", bean.getStrings().toString());
        helper.getWritableDatabase().insertWithOnConflict(TABLE_STRING_VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
