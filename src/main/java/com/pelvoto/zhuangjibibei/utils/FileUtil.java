/*
 * File and environment helpers: the app's directory on external storage, readable byte sizes, and
 * storage and network checks that hand off to StorageUtil and Globals.
 */
package com.pelvoto.zhuangjibibei.utils;

import android.content.Context;
import android.os.Environment;

import com.pelvoto.zhuangjibibei.ui.download.common.StorageUtil;
import com.pelvoto.zhuangjibibei.ui.download.common.StringUtil;

import java.io.File;
import java.util.Locale;

public class FileUtil {
    private static final String DIR_NAME = "zhuangjibibei";

    /** 应用在外部存储上的目录，不存在时先创建 */
    public static String getDefaultPath() {
        return StringUtil.getPath(Environment.getExternalStorageDirectory(), File.separator + DIR_NAME);
    }

    /** 同 getDefaultPath，末尾带分隔符 */
    public static String getSDPath() {
        return getDefaultPath() + File.separator;
    }

    /**
     * Below 1024 bytes the count is printed whole; otherwise two decimals in KB or MB. 88101 gives
     * 86.04KB, 1048576 gives 1.00MB. Locale.CHINA fixes the decimal point as a dot whatever the
     * device locale.
     */
    public static String formateFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.CHINA, "%.2fMB", size / 1024f / 1024f);
    }

    public static boolean isHasSdcard() {
        return StorageUtil.isExternalStorageAvailable();
    }

    public static boolean isHaveNet(Context context) {
        return Globals.isConnectionNetWork(context);
    }
}
