/*
 * Runs downloads as a started service and installs finished files. Each start intent carries the
 * download id, URL, title, game id and progress, and these go straight to a DownLoadManager. A
 * receiver is registered in onCreate and removed in onDestroy. When it gets the install action, it
 * refreshes the download count and passes the saved file to Globals.autoInstall, but only if the
 * path lies inside the default download directory.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelvoto.zhuangjibibei.ui.download.DownLoadHelper;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.Globals;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {
    /**
     * The broadcast action the receiver listens for. Its extras are filename, filesavepath and
     * downloadid.
     */
    public static final String ACTION_AUTO_INSTALL = "com.pelvoto.zhuangjibibei.ui.download.common.Install";
    public static final String EXTRA_PARAMS_ID = "ID";
    public static final String EXTRA_PARAMS_URL = "URL";
    public static final String EXTRA_PARAMS_TITLE = "TITLE";
    public static final String EXTRA_PARAMS_GAME_ID = "GAME_ID";
    public static final String EXTRA_PARAMS_PROGRESS = "CURRENT_PROGRESS";
    public static final String EXTRA_PARAMS_TOTAL = "TOTAL_PROGRESS";

    public static final int REQUEST_CODE_INSTALL = 2;

    private Context mContext;
    private DownLoadManager mDownLoadManager;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        IntentFilter filter = new IntentFilter(ACTION_AUTO_INSTALL);
        registerReceiver(mReceiver, filter);

        mDownLoadManager = new DownLoadManager(this);
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate, because unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system can receive a null intent, in which case nothing is
        // started.
        if (intent != null) {
            // Missing extras fall back to -1 for the download id and to 0 for the game id and both
            // progress values.
            int downLoadID = intent.getIntExtra(EXTRA_PARAMS_ID, -1);
            String url = intent.getStringExtra(EXTRA_PARAMS_URL);
            String title = intent.getStringExtra(EXTRA_PARAMS_TITLE);
            int gameID = intent.getIntExtra(EXTRA_PARAMS_GAME_ID, 0);

            long currentProgress = intent.getLongExtra(EXTRA_PARAMS_PROGRESS, 0);
            long totalProgress = intent.getLongExtra(EXTRA_PARAMS_TOTAL, 0);
            mDownLoadManager.notifyProgressNotification(url, title, gameID, downLoadID, currentProgress, totalProgress);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_AUTO_INSTALL.equals(action)) {

                // The count is refreshed before the path check, so it is refreshed even when the
                // install is refused.
                DownLoadHelper.getInstance(mContext).notifyDownLoadNum();

                String fileName = intent.getStringExtra("filename");
                String fileSavePath = intent.getStringExtra("filesavepath");
                int downloadID = intent.getIntExtra("downloadid", 0);

                autoInstall(fileName, fileSavePath, downloadID);
            }
        }
    };

    private void autoInstall(String fileName, String fileSavePath, int downloadID) {
        // Only files under the default download directory reach the installer. A null path or one
        // outside that directory is dropped without notice.
        if (!isInsideDir(FileUtil.getDefaultPath(), fileSavePath)) {
            return;
        }
        Globals.autoInstall(mContext, fileSavePath);
    }

    /**
     * The same canonical-prefix test as in DownLoadManager, plus a null guard because the path
     * comes from a broadcast extra.
     */
    private static boolean isInsideDir(String dir, String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
