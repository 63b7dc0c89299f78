/*
 * Reads and writes download records through the ContentResolver at DownLoadProvider.CONTENT_URI,
 * converting between DownLoadItem objects and rows. New rows start as running, and updates and
 * deletes address a row by appending its id to the URI. Lookups by package name and type, game id
 * and status, or id and status return either the first match or whether any row matched. Most
 * methods call notifyChange so observers of CONTENT_URI re-read the table. Cursors opened here are
 * closed before returning, except those returned by the two query methods, which the caller must
 * close.
 */
package com.pelvoto.zhuangjibibei.ui.download.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelvoto.zhuangjibibei.ui.download.DownLoadItem;

public class EnqueueManager {
    private ContentResolver mResolver;

    public EnqueueManager(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * 插入到数据库
     *
     * @param info
     * @return
     */

    public Long insertDownLoad(DownLoadItem info) {
        // Path and byte counts are not written here.
        ContentValues value = new ContentValues();
        value.put(DownLoad.COLUMN_GAME_ID, info.getGameID());
        value.put(DownLoad.COLUMN_NAME, info.getName());
        value.put(DownLoad.COLUMN_SIZE, info.getSize());
        value.put(DownLoad.COLUMN_ICON_URL, info.getIconUrl());
        value.put(DownLoad.COLUMN_PKG_NAME, info.getPkgName());
        value.put(DownLoad.COLUMN_URI, info.getUri());
        value.put(DownLoad.COLUMN_VERSION, info.getVersion());
        value.put(DownLoad.COLUMN_TYPE, info.getType());
        // Every new record starts as STATUS_RUNNING.
        value.put(DownLoad.COLUMN_STATUS, DownLoad.Status.STATUS_RUNNING);
        Uri uri = mResolver.insert(DownLoadProvider.CONTENT_URI, value);
        notifyChange();
        // The provider appends the new row id to the URI, so its last segment is the id;
        // .../download_info/7 gives 7.
        return Long.valueOf(uri.getLastPathSegment());
    }

    /**
     * 获得所有下载信息
     *
     * @return
     */
    public Cursor query() {
        // Returns all columns of all rows; the caller owns the cursor and must close it.
        return mResolver.query(DownLoadProvider.CONTENT_URI, null, null, null, null);
    }

    /**
     * 更新对应信息
     *
     * @param values
     * @param downloadID
     * @return
     */
    public int update(ContentValues values, int downloadID) {
        // The item URI makes the provider match on _id, so only that row changes. Returns the
        // number of rows updated.
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downloadID);
        int rows = mResolver.update(uri, values, null, null);
        notifyChange();
        return rows;
    }

    /**
     * 根据包名判断游戏是否已经下载
     *
     * @param pkgName
     * @return
     */
    public boolean isDownLoaded(String pkgName, int type) {
        // A match on package name and type is enough whatever the status, so failed or paused rows
        // also count.
        String selection = DownLoad.COLUMN_PKG_NAME + "=? and " + DownLoad.COLUMN_TYPE + "=?";
        Cursor cursor = mResolver.query(DownLoadProvider.CONTENT_URI, null, selection, new String[]{pkgName, type + ""}, null);
        boolean isDownLoaded = false;
        if (cursor != null && cursor.getCount() > 0) {
            isDownLoaded = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isDownLoaded;
    }

    /**
     * 根据包名获取下载信息
     *
     * @param pkgName
     * @return
     */
    public DownLoadItem getDownLoadItem(String pkgName, int type) {
        // Observers are notified before the read even though no row is written.
        notifyChange();
        String selection = DownLoad.COLUMN_PKG_NAME + "=? and " + DownLoad.COLUMN_TYPE + "=?";
        Cursor cursor = mResolver.query(DownLoadProvider.CONTENT_URI, new String[]{DownLoad._ID, DownLoad.COLUMN_NAME, DownLoad.COLUMN_PATH, DownLoad.COLUMN_STATUS}, selection, new String[]{pkgName, type + ""}, null);
        DownLoadItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            item = new DownLoadItem();
            // If several rows match, only the first in cursor order is used, and item fields other
            // than these four are not set here.
            cursor.moveToFirst();
            item.setID(cursor.getInt(cursor.getColumnIndex(DownLoad._ID)));
            item.setName(cursor.getString(cursor.getColumnIndex(DownLoad.COLUMN_NAME)));
            item.setPath(cursor.getString(cursor.getColumnIndex(DownLoad.COLUMN_PATH)));
            item.setStatus(cursor.getInt(cursor.getColumnIndex(DownLoad.COLUMN_STATUS)));
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * 根据下载ID获取下载信息
     *
     * @param downloadID
     * @return
     */
    public DownLoadItem getDownLoadItem(int downloadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downloadID);
        notifyChange();
        // Through the item URI the provider filters by the id in the path and ignores this
        // selection. Unlike the lookup by package, this one also reads the package name.
        Cursor cursor = mResolver.query(uri, new String[]{DownLoad._ID, DownLoad.COLUMN_NAME, DownLoad.COLUMN_PATH, DownLoad.COLUMN_STATUS,DownLoad.COLUMN_PKG_NAME}, DownLoad._ID + "=?", new String[]{downloadID + ""}, null);
        DownLoadItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            item = new DownLoadItem();
            cursor.moveToFirst();
            item.setID(cursor.getInt(cursor.getColumnIndex(DownLoad._ID)));
            item.setName(cursor.getString(cursor.getColumnIndex(DownLoad.COLUMN_NAME)));
            item.setPath(cursor.getString(cursor.getColumnIndex(DownLoad.COLUMN_PATH)));
            item.setStatus(cursor.getInt(cursor.getColumnIndex(DownLoad.COLUMN_STATUS)));
            item.setPkgName(cursor.getString(cursor.getColumnIndex(DownLoad.COLUMN_PKG_NAME)));
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * True when some row for the game has exactly that status. For example, checkDownLoadStatus(5,
     * STATUS_SUCCESSFUL) asks whether game 5 has a finished download.
     */
    public boolean checkDownLoadStatus(int gameID, int status) {
        notifyChange();
        String selection = DownLoad.COLUMN_STATUS + "=? and " + DownLoad.COLUMN_GAME_ID + "=?";
        Cursor cursor = mResolver.query(DownLoadProvider.CONTENT_URI, new String[]{DownLoad._ID}, selection, new String[]{status + "", gameID + ""}, null);
        boolean checkStatusSuccess = false;
        if (cursor != null && cursor.getCount() > 0) {
            checkStatusSuccess = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return checkStatusSuccess;
    }

    public boolean checkStatus(int downloadID, int status) {
        notifyChange();
        String selection = DownLoad._ID + "=? and " + DownLoad.COLUMN_STATUS + "=?";
        // Uses the table URI so the provider applies this selection on _id and status. Returns
        // true only if that row currently has that status.
        Cursor cursor = mResolver.query(DownLoadProvider.CONTENT_URI, new String[]{DownLoad._ID, DownLoad.COLUMN_STATUS}, selection, new String[]{downloadID + "", status + ""}, null);
        boolean checkStatusSuccess = false;
        if (cursor != null && cursor.getCount() > 0) {
            checkStatusSuccess = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return checkStatusSuccess;
    }

    /**
     * 删除安装包信息by id
     *
     * @param downLoadID
     * @return
     */
    public int deleteDownLoad(int downLoadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downLoadID);
        notifyChange();
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return mResolver.delete(uri, null, null);
    }

    /**
     * 取得指定下载信息
     *
     * @param downLoadID
     * @return
     */
    public Cursor query(int downLoadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downLoadID);
        notifyChange();
        // Returns all columns of that one row; the caller must close the cursor.
        return mResolver.query(uri, null, null, null, null);
    }

    /**
     * 查询状态不是等待中的下载数量
     *
     * @return
     */
    public int queryDownLoadCount() {
        Cursor cursor = null;
        int downLoadCount = 0;
        String status = DownLoad.Status.STATUS_PENDING + "";
        // Counts every row whose status is not STATUS_PENDING (3), so running, paused, finished,
        // failed and deleted rows all count.
        String selection = DownLoad.COLUMN_STATUS + "<>?";
        try {
            cursor = mResolver.query(DownLoadProvider.CONTENT_URI, null, selection, new String[]{status}, null);
            if (cursor != null && cursor.getCount() > 0) {
                downLoadCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return downLoadCount;
    }

    private void notifyChange() {
        // Passing null as the observer leaves none of the registered observers out.
        mResolver.notifyChange(DownLoadProvider.CONTENT_URI, null);
    }
}
