/*
 * Table and column names plus status and type codes for the download table, shared by the provider
 * and EnqueueManager. The _ID column comes from BaseColumns.
 */
package com.pelvoto.zhuangjibibei.ui.download.db;

import android.provider.BaseColumns;

/**
 * 定义静态下载的常量值
 *
 */
public class DownLoad implements BaseColumns {

    /** 数据库中的表名字*/
    public static final String TABLE_NAME = "download_info";

    public static final String COLUMN_GAME_ID = "GAME_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_SIZE = "SIZE";
    public static final String COLUMN_ICON_URL = "ICONURL";
    public static final String COLUMN_PATH = "PATH";
    public static final String COLUMN_URI = "URI";
    public static final String COLUMN_TOTAL_BYTE = "TOTAL_BYTE";
    public static final String COLUMN_CURRENT_BYTE = "CURRENT_BUTE";
    public static final String COLUMN_PKG_NAME = "PKG_NAME";
    public static final String COLUMN_VERSION = "VERSION";
    /** 安装包类型*/
    public static final String COLUMN_TYPE = "TYPE";
    /** 当前下载状态*/
    public static final String COLUMN_STATUS = "STATUS";

    /** 是否已经下载完成*/
    public static boolean isCompleted(int status) {
        // Only STATUS_SUCCESSFUL counts as complete; paused, pending and every other status do
        // not.
        return status == Status.STATUS_SUCCESSFUL;
    }

    /** 文件所对应的下载状态值*/
    public static class Status {

        /**
         * Status codes are distinct integers compared by equality: 1, 2, 3, 4, -1 and -2.
         */
        public static final int STATUS_RUNNING = 1;
        /** 下载被暂停*/
        public static final int STATUS_PAUSED = 1 << 1;

        /** 等待下载过程中*/
        public static final int STATUS_PENDING = 3;
        /** 下载被成功*/
        public static final int STATUS_SUCCESSFUL = 4;

        /** 下载失败*/
        public static final int STATUS_FAILED = -1;
        /** 数据被删除*/
        public static final int STATUS_DELETED = -2;

    }

    /** 下载的安装包类型*/
    public static class Type {
        /**
         * Stored in the TYPE column and paired with the package name in EnqueueManager lookups.
         */
        public static final int TYPE_APK = 1;
        public static final int TYPE_PKG = 2;
    }
}
