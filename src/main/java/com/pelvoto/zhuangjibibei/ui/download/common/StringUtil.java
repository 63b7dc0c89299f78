/*
 * Static helpers for download URLs, file names, storage paths and progress percentages.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.Globals;

import java.io.File;

public class StringUtil {
    /**
     * 获得url文件名
     *
     * @param fileUrl
     * @return
     */
    public static String getUrlFileName(String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            int splitIndex = fileUrl.lastIndexOf("/");
            if (splitIndex != -1) {
                String urlName = fileUrl.substring(splitIndex + 1);
                if (!TextUtils.isEmpty(urlName)) {
                    return urlName;
                }
            }
        }
        return fileUrl;
    }

    /**
     * 获得URL的指定格式
     *
     * @param url
     * @return
     */
    public static String getDownLoadUri(String url) {
        if (url.endsWith(".apk")) {
            int startIndex = url.lastIndexOf("&url=");
            return startIndex == -1 ? url : url.substring(startIndex + 5);
        }
        return url;
    }

    /**
     * 获取保存路径
     *
     * @param context
     * @param subDir
     * @return
     */
    public static String getSavePath(Context context, String subDir) {
        // Uses the external storage root when it is available, and the app's internal files
        // directory otherwise.
        boolean sdCardExist = StorageUtil.isExternalStorageAvailable(); // 判断sd卡是否存在
        return sdCardExist ? getPath(Environment.getExternalStorageDirectory(), subDir) : getPath(context.getFilesDir(), subDir);
    }

    /**
     * 获取文件后缀名
     *
     * @param url
     * @return
     */
    public static String getExtension(String url) {
        String exten = "";
        if (!TextUtils.isEmpty(url) && url.lastIndexOf(".") != -1) {
            exten = url.substring(url.lastIndexOf("."));
        }
        return exten;
    }

    public static String getPath(File f, String subDir) {
        // subDir is appended with no separator, so it should start with one, for example /dl. The
        // path is returned even if mkdirs fails.
        File file = new File(f.getAbsolutePath() + subDir);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            System.out.println(isSuccess);
        }
        return file.getAbsolutePath();
    }

    public static String getFilePath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            // An empty or null uri falls back to the system download cache directory.
            return Environment.getDownloadCacheDirectory() + File.separator;
        }
        String path = FileUtil.getDefaultPath() + File.separator + StringUtil.getUrlFileName(uri);
        Globals.log("getFilePath:" + path);
        return path;
    }

    public static int getProgressValue(long total, long current) {
        // A total of -1 or 0 yields 0, which avoids dividing by zero. For example, total 200 and
        // current 50 give 5000 / 200 = 25.
        if (total == -1 || total == 0) {
            return 0;
        }
        return (int) ((current * 100) / total);
    }
}
