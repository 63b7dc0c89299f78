/*
 * Bridges page JavaScript to downloads: HtmlcallJava, marked with @JavascriptInterface so a
 * WebView can expose it to scripts, starts DownloadService with the app name, url and a fresh
 * notification id.
 */
package com.pelvoto.zhuangjibibei.ui.main.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelvoto.zhuangjibibei.ui.main.downloads.DownloadService;

public class WebAppInterface {
    private Context mContext;
    private int mNotifyID;

    public WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void HtmlcallJava(String appName, String url) {
        Log.i("YunYou", "name:" + appName + ",url:" + url);
        Intent service = new Intent(mContext, DownloadService.class);
        // Post-increment gives 0 to the first call, then 1, 2 and so on, so each download from
        // this instance gets its own notification id.
        service.putExtra(DownloadService.EXTRA_PARAMS_ID, mNotifyID++);
        service.putExtra(DownloadService.EXTRA_PARAMS_TITLE, appName);
        service.putExtra(DownloadService.EXTRA_PARAMS_URL, url);
        mContext.startService(service);
    }
}
