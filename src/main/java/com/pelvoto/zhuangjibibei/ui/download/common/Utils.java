/*
 * Answers whether the device runs API level 14 or higher.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.os.Build;

public class Utils {
    /** 是否为4.0(ICS)及以上系统 */
    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
