/*
 * Reports whether external storage is mounted for reading and writing.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.os.Environment;

public class StorageUtil {
    /** 外部存储是否已挂载可写 */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
