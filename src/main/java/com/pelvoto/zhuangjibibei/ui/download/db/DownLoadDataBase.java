/*
 * Holds one process-wide SQLiteOpenHelper for the download database file and defines the single
 * table it creates. getInstance builds the helper lazily from the application context under the
 * class lock, so every caller shares it and no activity is kept alive by it. At version 1, opening
 * an existing file runs neither onCreate nor onUpgrade.
 */
package com.pelvoto.zhuangjibibei.ui.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库
 */
public class DownLoadDataBase {
    private static final String DATABASE_NAME = "download.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Tests set this back to null by reflection to begin each one as a new process.
     */
    private static DatabaseHelper mHelper;

    /**
     * Only the first caller's context counts, and only its application context; contexts passed
     * later are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return mHelper;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the file does not exist. AUTOINCREMENT keeps a deleted task's _ID
            // from being handed out again, and both byte counters default to 0, so a newly
            // inserted task reads as not started.
            db.execSQL("CREATE TABLE " + DownLoad.TABLE_NAME + " ("
                    + DownLoad._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DownLoad.COLUMN_GAME_ID + " INTEGER,"
                    + DownLoad.COLUMN_NAME + " TEXT,"
                    + DownLoad.COLUMN_SIZE + " TEXT,"
                    + DownLoad.COLUMN_ICON_URL + " TEXT,"
                    + DownLoad.COLUMN_PATH + " TEXT,"
                    + DownLoad.COLUMN_URI + " TEXT,"
                    + DownLoad.COLUMN_TOTAL_BYTE + " INTEGER DEFAULT 0,"
                    + DownLoad.COLUMN_CURRENT_BYTE + " INTEGER DEFAULT 0,"
                    + DownLoad.COLUMN_PKG_NAME + " TEXT,"
                    + DownLoad.COLUMN_VERSION + " TEXT,"
                    + DownLoad.COLUMN_TYPE + " INTEGER,"
                    + DownLoad.COLUMN_STATUS + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
