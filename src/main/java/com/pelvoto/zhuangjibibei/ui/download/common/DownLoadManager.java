/*
 * Starts a file download and shows a status-bar notification for it. notifyProgressNotification
 * builds the target path from the default directory, the title and the URL's extension, and
 * rejects any path that resolves outside that directory. If no directory is available, it posts a
 * notification that opens the app's store page. Otherwise it passes the URL, path and notification
 * pieces to a DownLoadThread. The NotificationManager is fetched on first use and kept, and every
 * call overwrites the URL and title fields, so they hold only the latest request.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadActivity;
import com.pelvoto.zhuangjibibei.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载管理类
 */
public class DownLoadManager {
    private Context mContext;
    private String mUrl;
    private String mTitle;
    /**
     * Looked up on the first call and reused for all later calls.
     */
    private NotificationManager nm;

    public DownLoadManager(Context context) {
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void notifyProgressNotification(String url, String title, int gameID, int downloadID, long currentProgress, long totalProgress) {
        if (nm == null) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        this.mUrl = url;
        this.mTitle = title;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        String fileDir = FileUtil.getDefaultPath();
        final String savePath = fileDir + "/" + mTitle + StringUtil.getExtension(mUrl);
        // A title such as ../x resolves outside the default directory, so the call returns without
        // posting anything or starting a download.
        if (!TextUtils.isEmpty(fileDir) && !isInsideDir(fileDir, savePath)) {
            return;
        }

        // With no default directory, the notification opens this app's store listing. Its id is
        // downloadID, so a later notify with the same id replaces it.
        if (TextUtils.isEmpty(fileDir)) {
            /**没有SDCARD不能下载apk*/
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentText("您的SD卡不可用,建议到市场更新本程序");
            builder.setContentTitle("更新提示");
            setNotificationIcon(mContext, gameID, builder);
            nm.notify(downloadID, builder.build());
        } else if (Utils.hasIceCreamSandwich()) {
            Intent intent = new Intent(mContext, DownLoadActivity.class);
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            builder.setContentTitle(mTitle).setContentText("下载进度：");
            setNotificationIcon(mContext, gameID, builder);
            new DownLoadThread(mContext, mUrl, savePath, mTitle, true, nm, builder, downloadID, currentProgress, totalProgress).start();
        } else {
            new DownLoadThread(mContext, mUrl, savePath, mTitle, false, nm, downloadID, currentProgress, totalProgress, getNotification(mContext, mTitle, gameID)).start();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved before the test. The
     * trailing separator keeps /sd/dl from matching /sd/dl2/a. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 设置通知的图标
     */
    private static void setNotificationIcon(Context context, int gameID, NotificationCompat.Builder builder) {
        // Both icons are fixed app resources.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.download);
    }

    /**
     * Builds a notification with a custom layout that shows the title and a progress bar with
     * maximum 100, starting at 0. Tapping it opens DownLoadActivity in a new task.
     */
    @SuppressWarnings("deprecation")
    public Notification getNotification(Context context, String title, int gameID) {
        /**SDk 小于14直接显示Notification*/
        Notification n = new Notification(R.drawable.download, "下载提醒", System.currentTimeMillis());
        // The ongoing flag keeps the user from swiping the notification away.
        n.flags = Notification.FLAG_ONGOING_EVENT;
        n.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress_layout);
        n.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, 0, false);
        n.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, title);
        Intent i = new Intent(context, DownLoadActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        n.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return n;
    }


}
