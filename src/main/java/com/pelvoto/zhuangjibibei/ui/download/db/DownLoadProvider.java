/*
 * Exposes the download table through a ContentProvider at CONTENT_URI. The UriMatcher sorts URIs
 * into the whole table or a single row addressed by a trailing numeric id. query, update and
 * delete switch on that match, using _id=? for a single row and the caller's selection for the
 * table. insert writes to the table whatever the URI is. All database access goes through the
 * helper obtained in onCreate.
 */
package com.pelvoto.zhuangjibibei.ui.download.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * 静态下载的提供者
 *
 */
public class DownLoadProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DownLoadProvider.AUTHORITY + "/" + DownLoad.TABLE_NAME);
    private static final String AUTHORITY = "com.pelvoto.zhuangjibibei.ui.download.db";
    /**Provider code*/
    private static final int CODE_DOWNLOAD = 1;
    private static final int CODE_DOWNLOADS = 2;

    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/download_info";
    private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/download_info";

    private DownLoadDataBase.DatabaseHelper mDBHelper;
    private Context mContext;
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // download_info maps to the whole table, and download_info/123 maps to row 123.
        mUriMatcher.addURI(AUTHORITY, DownLoad.TABLE_NAME, CODE_DOWNLOADS);
        mUriMatcher.addURI(AUTHORITY, DownLoad.TABLE_NAME + "/#", CODE_DOWNLOAD);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        mDBHelper = DownLoadDataBase.getInstance(mContext);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int flag = mUriMatcher.match(uri);
        Cursor cursor = null;
        if (flag == CODE_DOWNLOAD) {
            // A single-row query is filtered only by the id from the URI. The caller's selection
            // and projection are not used, so every column comes back.
            long id = ContentUris.parseId(uri);
            String[] args = {"" + id};
            cursor = mDBHelper.getReadableDatabase().query(DownLoad.TABLE_NAME, null, "_id=?", args, null, null, sortOrder);
        } else if (flag == CODE_DOWNLOADS) {
            // Projection is not passed on here either, so callers get every column.
            cursor = mDBHelper.getReadableDatabase().query(DownLoad.TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
        }
        // A URI that matches neither pattern leaves the cursor null.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is not matched. SQLiteDatabase.insert returns -1 on failure, and that value is
        // then appended as the id.
        long rowid = mDBHelper.getWritableDatabase().insert(DownLoad.TABLE_NAME, null, values);
        return ContentUris.withAppendedId(uri, rowid);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int flag = mUriMatcher.match(uri);
        int rows = -1;
        if (flag == CODE_DOWNLOAD) {
            long id = ContentUris.parseId(uri);
            String[] delArgs = {"" + id};
            rows = mDBHelper.getWritableDatabase().delete(DownLoad.TABLE_NAME, "_id=?", delArgs);
        } else if (flag == CODE_DOWNLOADS) {
            // The table URI deletes every row; the selection and its arguments are not used.
            rows = mDBHelper.getWritableDatabase().delete(DownLoad.TABLE_NAME, null, null);
        }
        // Stays -1 for a URI that matches neither pattern.
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = -1;
        final int flag = mUriMatcher.match(uri);
        if (flag == CODE_DOWNLOAD) {
            long id = ContentUris.parseId(uri);
            String[] updateArgs = {"" + id};
            rows = mDBHelper.getWritableDatabase().update(DownLoad.TABLE_NAME, values, "_id=?", updateArgs);
        } else if (flag == CODE_DOWNLOADS) {
            // Unlike delete, the table URI here applies the caller's selection.
            rows = mDBHelper.getWritableDatabase().update(DownLoad.TABLE_NAME, values, selection, selectionArgs);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the item MIME type for one row, the directory type for the table, and null for
        // anything else.
        switch (mUriMatcher.match(uri)) {
            case CODE_DOWNLOAD:
                return CONTENT_TYPE_ITEM;
            case CODE_DOWNLOADS:
                return CONTENT_TYPE;
        }
        return null;
    }
}
