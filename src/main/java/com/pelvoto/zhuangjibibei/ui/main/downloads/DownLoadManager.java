/*
 * Starts file downloads, each with a status-bar notification, and refuses any url that is already
 * in progress. notifyProgressNotification picks a save directory through getSavePath and getPath.
 * It then hands the url, directory and NotificationManager to a new DownLoadThread, together with
 * either a NotificationCompat builder or a RemoteViews Notification from getNotification. The
 * in-progress url list is shared state: it is filled here and emptied by the listener when a
 * thread reports finish, so a url can be requested again only after that callback.
 */
package com.pelvoto.zhuangjibibei.ui.main.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.download.common.StorageUtil;
import com.pelvoto.zhuangjibibei.ui.download.common.Utils;
import com.pelvoto.zhuangjibibei.ui.main.MainActivity;
import com.pelvoto.zhuangjibibei.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadManager {
    private NotificationManager nm;
    private Context mContext;
    private String mUrl;
    private String mTitle;
    /**
     * Urls that were accepted and not yet reported finished; a url in this list is never started a
     * second time.
     */
    private List<String> mDownloads; 

    
    public DownLoadManager(Context context){
        this.mContext = context;
        mDownloads = new ArrayList<String>();
    }

    /**
     * 通过自定义Layout通知进度条
     */
    public void notifyProgressNotification(String url, String title, int notifyId) {
        // The NotificationManager is fetched on the first call and reused for every later
        // notification.
        if (nm == null) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // This is a duplicate request, so only a toast is shown and no thread is started.
        if(mDownloads.contains(url)) {
            ToastUtils.show(mContext, mContext.getString(R.string.download_msg_has, title));
            return;
        }
        ToastUtils.show(mContext, mContext.getString(R.string.download_msg, title));
        mDownloads.add(url);
        // These fields are overwritten on each accepted request and read right below, so they only
        // ever hold the latest request.
        mUrl = url;
        mTitle = title;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        String savePath = getSavePath(mContext, "/yunyou"); //判断存储卡或者缓存是否有效
        // With no usable save path, no download starts; the notification instead opens this app's
        // market page when tapped.
        if (TextUtils.isEmpty(savePath)) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 点击后延迟处理的intent
            builder.setContentIntent(contentIntent);
            builder.setContentText("您的SD卡不可用,建议到市场更新本程序");
            builder.setContentTitle("更新提示");
            setNotificationIcon(mContext, builder);
            nm.notify(notifyId, builder.build());
            return;
        } else {
            // When Utils reports Ice Cream Sandwich or later, the thread gets the builder and
            // true; otherwise it gets a prebuilt Notification and false.
            if(Utils.hasIceCreamSandwich()) {
                Intent contentIntent = new Intent(mContext, MainActivity.class); // 点击后将要打开的view
                contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PendingIntent pi = PendingIntent.getActivity(mContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 点击后延迟处理的intent
                builder.setContentIntent(pi);
                builder.setContentTitle(mTitle).setContentText("下载进度：");
                setNotificationIcon(mContext, builder);
                new DownLoadThread(mContext, mUrl, savePath, null, true, nm, builder, notifyId).setOnDownLoadListener(mDownLoadListener).start();
            } else {
                new DownLoadThread(mContext, mUrl, savePath, null, false, nm, notifyId, getNotification(mContext, mTitle)).setOnDownLoadListener(mDownLoadListener).start();
            }
        }
        
    }

    private static void setNotificationIcon(Context context, NotificationCompat.Builder builder) {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.download);
    }

    /**
     * 获取通知
     *
     * @param context
     * @return
     */
    public Notification getNotification(Context context, String title) {
        // Builds the notification by hand as an ongoing event with a custom layout: the progress
        // bar starts at 0 of 100 beside the title, and a tap opens MainActivity.
        Notification notification = new Notification(R.drawable.download, "下载提醒", System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress_layout);
        notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, title);
        Intent contentIntent = new Intent(context, MainActivity.class); // 点击后将要打开的view
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification.contentIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 点击后延迟处理的intent
        return notification;
    }
    
    /**
     * Registered on every DownLoadThread started here; when a thread calls finish with its url,
     * that url leaves the in-progress list.
     */
    private DownLoadThread.OnDownLoadListener mDownLoadListener = new DownLoadThread.OnDownLoadListener() {

        @Override
        public void finish(int notify, String url) {
            if(!mDownloads.isEmpty()) {
                mDownloads.remove(url);
            }
        }
    };
     /** 
     * 获取保存文件的地址  
     * 优先取SDCard，没有就取系统的files地址
     */  
    private String getSavePath(Context context, String subDir) {  
            // Both branches pass through getPath, so the directory is created if needed before the
            // path is returned.
            File osFile = null;  
            String savePath = "";  
            boolean sdCardExist = StorageUtil.isExternalStorageAvailable();
            if (sdCardExist) {  
                osFile = Environment.getExternalStorageDirectory();  
                savePath = getPath(osFile, subDir);  
            } else {  
                osFile = context.getFilesDir();  
                savePath = getPath(osFile, subDir);  
            }  
            return savePath;  
    }  
    
  
    /** 
      * 返回子目录的绝对路径，目录不存在时先创建
      */  
     private String getPath(File osFile, String subDir) {  
         // subDir is appended as is, so it must begin with a separator, as "/yunyou" does. The
         // path is returned even when mkdirs fails; that result is only printed.
         File file = new File(osFile.getAbsolutePath() + subDir);  
         if (!file.exists()) {  
             boolean isSuccess = file.mkdirs();  
             System.out.println(isSuccess);  
         }  
         return file.getAbsolutePath();  
     }  

}
