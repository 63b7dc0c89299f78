/*
 * A started, unbindable service that turns the ID, TITLE and URL extras of each start intent into
 * a download. All downloads go through one DownLoadManager created in onCreate, so duplicate-url
 * tracking lasts as long as this service instance.
 */
package com.pelvoto.zhuangjibibei.ui.main.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService  extends Service{
    private DownLoadManager mDownLoadManager;
    public static final String EXTRA_PARAMS_ID = "ID";
    public static final String EXTRA_PARAMS_TITLE = "TITLE";
    public static final String EXTRA_PARAMS_URL = "URL";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownLoadManager = new DownLoadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            // A missing ID extra gives -1 as the notification id.
            int notifyId = intent.getIntExtra(EXTRA_PARAMS_ID, -1);
            String url = intent.getStringExtra(EXTRA_PARAMS_URL);
            String title = intent.getStringExtra(EXTRA_PARAMS_TITLE); 
            mDownLoadManager.notifyProgressNotification(url, title, notifyId);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
