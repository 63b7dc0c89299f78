/*
 * Downloads one URL into a file in the save directory on its own thread and shows progress in a
 * notification. The notification is updated through one of two paths: a NotificationCompat builder
 * when isHighVersion is true, or a prebuilt Notification's custom content view otherwise. The
 * progress shown is throttled to about one update a second while streaming, then a final update
 * reports success or failure. After either outcome the optional listener is called on the main
 * thread with the notification id and the URL.
 */
package com.pelvoto.zhuangjibibei.ui.main.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.download.common.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页发起的下载：把url下载到保存目录，进度和结果显示在通知栏
 */
public class DownLoadThread extends Thread {
    /**
     * In milliseconds. A 3 MB file that takes 5 seconds gets about five progress updates plus the
     * final one.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private Context mContext;
    private String mUrl;
    private String mSavePath;
    private String mFileName;
    private boolean mIsHighVersion;
    private NotificationManager nm;
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    private int mNotifyId;
    private OnDownLoadListener mListener;

    /**
     * For the builder path: pass isHighVersion true, because notifyProgress uses mBuilder only
     * then. An empty fileName is replaced by the name StringUtil.getUrlFileName takes from the
     * URL.
     */
    public DownLoadThread(Context context, String url, String savePath, String fileName, boolean isHighVersion,
            NotificationManager nm, NotificationCompat.Builder builder, int notifyId) {
        this.mContext = context;
        this.mUrl = url;
        this.mSavePath = savePath;
        this.mFileName = TextUtils.isEmpty(fileName) ? StringUtil.getUrlFileName(url) : fileName;
        this.mIsHighVersion = isHighVersion;
        this.nm = nm;
        this.mBuilder = builder;
        this.mNotifyId = notifyId;
    }

    /**
     * For the custom-view path: pass isHighVersion false, since this constructor leaves mBuilder
     * null and sets only mNotification.
     */
    public DownLoadThread(Context context, String url, String savePath, String fileName, boolean isHighVersion,
            NotificationManager nm, int notifyId, Notification notification) {
        this(context, url, savePath, fileName, isHighVersion, nm, null, notifyId);
        this.mNotification = notification;
    }

    /**
     * Returns this so it can be chained before start(); a listener set after run has finished is
     * never called.
     */
    public DownLoadThread setOnDownLoadListener(OnDownLoadListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // The server's declared length, -1 when none is sent; it is passed as is to
            // getProgressValue.
            int total = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(new File(mSavePath, mFileName));
            byte[] buffer = new byte[8192];
            int len;
            int current = 0;
            // Starting at 0 makes the first chunk read trigger an update at once.
            long lastTime = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                current += len;
                if (System.currentTimeMillis() - lastTime > UPDATE_INTERVAL) {
                    lastTime = System.currentTimeMillis();
                    int percent = StringUtil.getProgressValue(total, current);
                    notifyProgress(percent, "下载进度：" + percent + "%");
                }
            }
            fos.close();
            is.close();
            // Reported only after both streams are closed, so the full file is on disk when the
            // notification says it is done.
            notifyProgress(100, "下载完成");
        } catch (IOException e) {
            e.printStackTrace();
            // The bar drops to 0 and the text reports an error; the listener still runs from the
            // finally block below.
            notifyProgress(0, "下载出错");
        } finally {
            // Runs after success and failure alike, so the listener can always drop this task by
            // its id and URL.
            if (mListener != null) {
                // 回到主线程通知，DownLoadManager的下载列表只在主线程读写
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.finish(mNotifyId, mUrl);
                    }
                });
            }
        }
    }

    /**
     * Posting under the same id replaces the notification instead of adding another. The bar is
     * determinate with a maximum of 100, so percent is expected to lie between 0 and 100.
     */
    private void notifyProgress(int percent, String text) {
        if (mIsHighVersion) {
            mBuilder.setProgress(100, percent, false).setContentText(text);
            nm.notify(mNotifyId, mBuilder.build());
        } else {
            // The old path changes the shared Notification's RemoteViews in place and then posts
            // it again.
            mNotification.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, percent, false);
            mNotification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, text);
            nm.notify(mNotifyId, mNotification);
        }
    }

    public interface OnDownLoadListener {
        void finish(int notify, String url);
    }
}
