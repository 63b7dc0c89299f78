/*
 * Downloads one file over HTTP on its own thread, optionally resuming from a byte offset with a
 * Range request, and writes it to a local path while reporting progress to a notification and to a
 * download database row. run() opens the connection, decides whether the server honoured the
 * range, picks a positioned RandomAccessFile or a truncating FileOutputStream, and hands the
 * stream to one of two transferData loops. Those loops check pause/delete requests stored by a
 * broadcast receiver under the thread's monitor, and about once a second push speed and percentage
 * either through a NotificationCompat builder or through a custom notification's contentView,
 * chosen by isHighVersion. On completion the row is marked finished and an auto-install broadcast
 * is sent; on failure an error notification is shown.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoad;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.utils.Globals;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Each instance serves one run: the receiver is registered in the constructor and unregistered at
 * the end of run(), so an instance that is never started keeps its receiver registered.
 */
public class DownLoadThread extends Thread {
	
	
	private Context mContext;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager nm;
	private String fileSavePath;
	private String fileUrl;
	private String fileName;
	/**
	 * Total size in bytes used as the progress maximum: the response Content-Length for a fresh
	 * download (-1 when the server sends none), or mEnd when a range request was honoured.
	 */
	private int fileSize;
	private boolean isHighVersion;
	/**
	 * Bytes counted so far, an absolute file offset when resuming; written by the transfer loops
	 * and read by notifyNotification and the final database update in run().
	 */
	private int progress;
    private EnqueueManager mEnqueueManager;
    private long mStart;
    private long mEnd;
    private int mDownLoadID;
    
    /**
     * Milliseconds that must pass before the notification and stored progress are refreshed;
     * requiring more than this also keeps the speed divisor above 1000.
     */
    private static final long UPDATE_INTERVAL = 1000;
    
    /**
     * Starts true so a transfer that no broadcast targets reports completion; the loop clears it
     * when a broadcast names this id and sets it again after each written chunk, so it stays false
     * only when the loop breaks on pause or delete.
     */
    private boolean isFinish = true;
    private String fileSizeM;
    /**
     * True only when a range was requested and the server answered 206 Partial Content.
     */
    private boolean isContinue = false;
    
    /**
     * Senders broadcast this action with the two extras below; the status extra is compared with
     * DownLoad.Status constants in the transfer loops.
     */
    public static final String    		RECEIVER_ACTION 		="RECEIVER_THREAD";
    public static final String 			PARAMS_RECEIVER_DOWNLOADID = "receiver_downloadid";
    public static final String 			PARAMS_RECEIVER_STATUS = "receiver_status";
    private int							mReceiverDownLoadID;
    private int 						mReceiverStatus;
    
    /**downloading*/
    public static final int	NOTIFICATION_STATUS_FLAG_NORMAL = 1;
    /**downloaded*/
    public static final int NOTIFICATION_STATUS_FLAG_DONE = 2;
    /**download error*/
    public static final int NOTIFICATION_STATUS_FLAG_ERROR = -1;
    /**download unknown error*/
    public static final int NOTIFICATION_STATUS_FLAG_UNKNOWN_ERROR = 3;
    public static final int NOTIFICATION_STATUS_FLAG_DELETE = -3;
    public static final int NOTIFICATION_STATUS_FLAG_PAUSE = -2;
    
    /**
     * Pieces of the notification text; the downloading line is assembled as prefix, speed, speed
     * unit, percent, size, size unit.
     */
    public static final String NOTIFICATION_DOWNLOADING = "正在下载  ";
    public static final String NOTIFICATION_DOWNLOAD_DELETE = "下载已被删除";	
    public static final String NOTIFICATION_DOWNLOAD_PAUSE = "下载已被暂停";
    public static final String NOTIFICATION_DOWNLOAD_DONE = "下载完成";
    public static final String NOTIFICATION_DOWNLOAD_ERROR = "下载出错";
    public static final String NOTIFICATION_UNKNOWN_ERROR = "下载出错,未知错误";
    public static final String NOTIFICATION_DOWNLOAD_SPEED_UNITS = " KB/S";
    public static final String NOTIFICATION_DOWNLOAD_FILESIZE_UNITS = " MB";
    
    /**
     * Custom notification whose contentView the low-version path edits; only the second
     * constructor sets it.
     */
    private Notification notification;
	
	/**
	 * Builder-based constructor; a positive start and end make run() request that byte range, and
	 * a high-version thread posts the first downloading notification at once.
	 */
	public DownLoadThread(Context context, String fileUrl, String fileSavePath,
			String fileName, boolean isHighVersion, NotificationManager nm,
			NotificationCompat.Builder builder, int downloadID, long start, long end) {
		this.mContext = context;
		this.fileUrl = fileUrl;
		this.fileSavePath = fileSavePath;
		this.fileName = fileName;
		this.nm = nm;
		this.mBuilder = builder;
		this.mDownLoadID = downloadID;
		
		this.isHighVersion = isHighVersion;
		this.mStart = start;
		this.mEnd = end;
		// Every database update below goes through this manager and targets the row of
		// mDownLoadID.
		this.mEnqueueManager = new EnqueueManager(this.mContext.getContentResolver());
		
		// Pause and delete requests reach this thread only through this receiver, so it is
		// registered before run() starts and unregistered when run() ends; every thread gets
		// every broadcast and filters by download id.
		IntentFilter filter = new IntentFilter(RECEIVER_ACTION);
		this.mContext.registerReceiver(mReceiver, filter);
		if(isHighVersion){
			notifyNotification(mDownLoadID, NOTIFICATION_STATUS_FLAG_NORMAL);
		}
	}

	/**
	 * Low-version constructor: passes a null builder, then stores the prebuilt notification before
	 * posting the first downloading state, since notifyLowVersionNotification writes into its
	 * contentView.
	 */
	public DownLoadThread(Context context, String fileUrl, String fileSavePath,
			String fileName, boolean isHighVersion, NotificationManager nm,
			int downLoadID, long start, long end, Notification notification) {
		this(context, fileUrl, fileSavePath, fileName, isHighVersion, nm, null, downLoadID, start, end);
		this.notification = notification;
		notifyNotification(downLoadID, NOTIFICATION_STATUS_FLAG_NORMAL);
	}

	@Override
	public void run() {
		disableConnectionReuseIfNecessary();
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		RandomAccessFile raf = null;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are 10,000,000 ms, about 2.8 hours.
			conn.setConnectTimeout(10000000);
			conn.setReadTimeout(10000000);
			conn.setRequestMethod("GET");

			// 设置范围，格式为Range：bytes x-y;
			if (mStart >0 && mEnd >0) {
				// Range is sent only when both bounds are positive, so a start offset of 0 makes a
				// plain full request.
				isContinue = true;
				conn.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);  
			}
			conn.connect();
			// A server that ignores the range sends the whole file, which then starts over.
			isContinue = isContinue && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			fileSize = conn.getContentLength();
			if(isContinue){
				// When resuming, mEnd serves as the total so progress, which starts at mStart, is
				// measured against the whole file.
				fileSize = (int) mEnd;
			}
			// Total bytes and path are written to the row only for a fresh download with a known
			// length; a resumed row keeps its stored total.
			if(fileSize>0 && !isContinue){
				/* 更新数据库 总大小 */
				ContentValues values = new ContentValues();
				values.put(DownLoad.COLUMN_TOTAL_BYTE, fileSize);
				values.put(DownLoad.COLUMN_PATH, fileSavePath);
				mEnqueueManager.update(values, mDownLoadID);
			}
			// Size in MB with two decimals for the notification text; 5,242,880 bytes gives 5.00.
			this.fileSizeM = String.format(Locale.CHINA,"%.2f",fileSize/1024f/1024f);
			bis = new BufferedInputStream(conn.getInputStream());
			File saveFile = new File(fileSavePath);
			
			// Both outer branches choose writers the same way: a RandomAccessFile seeked to mStart
			// keeps the bytes already on disk, while FileOutputStream truncates the file and
			// writes from 0; only the isHighVersion flag passed on differs.
			if(isHighVersion){
				if(isContinue){
					raf = new RandomAccessFile(saveFile, "rwd");
					raf.seek(mStart);
					transferData(bis, raf, isHighVersion);
				}else{
					fos = new FileOutputStream(saveFile);
					transferData(bis, fos, isHighVersion);
				}
			}else{
				if(isContinue){
					raf = new RandomAccessFile(saveFile, "rwd");
					raf.seek(mStart);
					transferData(bis,raf, isHighVersion);
				}else{
					fos = new FileOutputStream(saveFile);
					transferData(bis,fos, isHighVersion);
				}
			}
			// Completion is reported only while isFinish is true, so a paused or deleted transfer
			// leaves the row unfinished and sends no install broadcast.
			if(isHighVersion){
				if(isFinish){
					mBuilder.setContentText(getBuildNotificationContent(0, 100, fileSizeM, NOTIFICATION_STATUS_FLAG_DONE));
					mBuilder.setProgress(fileSize, progress, false);
					nm.notify(mDownLoadID, mBuilder.build());
					downLoadFinish();
				}
			}else{
				if(isFinish){
					notifyLowVersionNotification(0, 100, fileSize, NOTIFICATION_STATUS_FLAG_DONE);
					downLoadFinish();
				}
			}
			// The last byte count is stored on every path that reaches here, including pause and
			// delete.
			updateDataBaseProgress(progress);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Errors are shown with size 0; the error status also marks the row paused through
			// stopDownLoad in either notification path, while the unknown-error status leaves the
			// row status unchanged.
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_ERROR);
		}catch (Exception e) {
			e.printStackTrace();
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_UNKNOWN_ERROR);
		} finally {
			// A close failure is only logged and caught here, so the receiver below is still
			// unregistered whether the download finished, stopped or failed.
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Marks the row with status 3 and, when the update count is not negative, broadcasts
	 * ACTION_AUTO_INSTALL to this app's own package with the file name, path, id and APK type.
	 */
	private void downLoadFinish() {
		/* 更改数据库 下载状态 */
		ContentValues values = new ContentValues();
		values.put(DownLoad.COLUMN_STATUS, 3);
		int updateRows = mEnqueueManager.update(values, mDownLoadID);
		if (updateRows >= 0) {
			Globals.log("update status SUCCESSFUL......");
			Intent intent = new Intent(DownloadService.ACTION_AUTO_INSTALL);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("filename", this.fileName);
			intent.putExtra("filesavepath", this.fileSavePath);
			intent.putExtra("downloadid", mDownLoadID);
			intent.putExtra("type", DownLoad.Type.TYPE_APK);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Copies 2048-byte chunks counting from 0, flushing each; the pause/delete check runs after a
	 * chunk is read and before it is written, so the chunk read when stopping is not written.
	 */
	public void transferData(InputStream in, FileOutputStream fos, boolean isHighVersion) throws IOException{
		byte []buffer = new byte[2048];
		int len = 0;
		int total = 0;
		int totalPart = 0;
		long elapsedTime = 0L;
		long startTimeStamp = System.currentTimeMillis();
		while((len = in.read(buffer)) != -1){
			// Same lock the receiver holds, so the id and status read here are the pair one
			// broadcast set.
			synchronized (this) {
				if(mDownLoadID == mReceiverDownLoadID){
					isFinish = false;
					if(mReceiverStatus == DownLoad.Status.STATUS_DELETED){
						notifyNotification(fileSize, NOTIFICATION_STATUS_FLAG_DELETE);
						break;
					}
					if(mReceiverStatus == DownLoad.Status.STATUS_PAUSED){
						notifyNotification(fileSize, NOTIFICATION_STATUS_FLAG_PAUSE);
						break;
					}
				}
			}
			fos.write(buffer, 0, len);
			fos.flush();
			total += len;
			totalPart += len;
			progress = total;
			// elapsedTime is measured after each write, so a refresh follows the first chunk
			// written more than a second after the last refresh. Speed is bytes divided by
			// milliseconds, shown with the KB/S label: 3,000,000 bytes over 1,500 ms gives 2000.
			if(elapsedTime > UPDATE_INTERVAL){
				int progressValue = StringUtil.getProgressValue(fileSize, total);
				long speed = totalPart/elapsedTime;
				if(isHighVersion){
					updateProgress(total, progressValue, speed);
				}else{
					notifyLowVersionNotification((int)speed, progressValue, fileSize, NOTIFICATION_STATUS_FLAG_NORMAL);
				}
				// Restart the window so the next speed covers only bytes written since this
				// refresh.
				startTimeStamp = System.currentTimeMillis();
				totalPart=0;
				updateDataBaseProgress(progress);
			}
			isFinish = true;
			elapsedTime = System.currentTimeMillis()-startTimeStamp;
		}
		updateDataBaseProgress(progress);
	}
	
	/**
	 * Same loop as the stream variant, but counting from mStart so progress shows the absolute
	 * file position: mStart 1,000 plus one 2048-byte chunk gives 3,048. Writes land at the offset
	 * seeked in run(), and the "rwd" mode writes content through without an explicit flush.
	 */
	public void transferData(InputStream in, RandomAccessFile fos, boolean isHighVersion) throws IOException{
		byte []buffer = new byte[2048];
		int len = 0;
		int total = (int) mStart;
		int totalPart = 0;
		long elapsedTime = 0L;
		long startTimeStamp = System.currentTimeMillis();
		while((len = in.read(buffer)) != -1){
			synchronized (this) {
				if(mDownLoadID == mReceiverDownLoadID){
					isFinish = false;
					if(mReceiverStatus == DownLoad.Status.STATUS_DELETED){
						notifyNotification(fileSize, NOTIFICATION_STATUS_FLAG_DELETE);
						break;
					}
					if(mReceiverStatus == DownLoad.Status.STATUS_PAUSED){
						notifyNotification(fileSize, NOTIFICATION_STATUS_FLAG_PAUSE);
						break;
					}
				}
			}
			fos.write(buffer, 0, len);
			total += len;
			totalPart += len;
			progress = total;
			if(elapsedTime > UPDATE_INTERVAL){
				int progressValue = StringUtil.getProgressValue(fileSize, total);
				long speed = totalPart/elapsedTime;
				if(isHighVersion){
					updateProgress(total, progressValue, speed);
				}else{
					notifyLowVersionNotification((int)speed, progressValue, fileSize, NOTIFICATION_STATUS_FLAG_NORMAL);
				}
				startTimeStamp = System.currentTimeMillis();
				totalPart=0;
				updateDataBaseProgress(progress);
			}
			elapsedTime = System.currentTimeMillis()-startTimeStamp;
			isFinish = true;
		}
		updateDataBaseProgress(progress);
	}
	
	/**
	 * Stores the byte count in the row's current-byte column; called at each refresh, at the end
	 * of each loop and once more from run().
	 */
	private void updateDataBaseProgress(int total) {
		ContentValues values = new ContentValues();
		values.put(DownLoad.COLUMN_CURRENT_BYTE, total);
		int updateRows = mEnqueueManager.update(values, mDownLoadID);
		if (updateRows >= 0) {
			Globals.log("update data......");
		}
	}

	/**
	 * Replaces the notification under the download id with fresh text and a determinate bar of
	 * total out of fileSize bytes.
	 */
	private void updateProgress(int total, int progressValue, long speed) {
		mBuilder.setContentText(getBuildNotificationContent(speed, progressValue, fileSizeM, NOTIFICATION_STATUS_FLAG_NORMAL));
		mBuilder.setProgress(fileSize, total, false);
		nm.notify(mDownLoadID, mBuilder.build());
	}

	/**
	 * Below Froyo this system property turns off HTTP keep-alive for every connection in the
	 * process; Build.VERSION.SDK is a string, hence the parseInt.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// SDK 8 以下关闭 HTTP keep-alive
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * For the normal status, speed 120, progress 45 and "5.00" give the downloading prefix
	 * followed by "120 KB/S   45%  5.00 MB"; unlisted statuses give an empty string. Building the
	 * error text also marks the row paused through stopDownLoad.
	 */
	public String getBuildNotificationContent(long speed, int progressValue, String fileSizeM, int status){
		StringBuilder builder = new StringBuilder();
		switch(status){
		case NOTIFICATION_STATUS_FLAG_NORMAL:
			builder.append(NOTIFICATION_DOWNLOADING).append(speed).append(NOTIFICATION_DOWNLOAD_SPEED_UNITS);
			builder.append("   ").append(progressValue).append("%");
			builder.append("  ").append(fileSizeM).append(NOTIFICATION_DOWNLOAD_FILESIZE_UNITS);
			break;
		case NOTIFICATION_STATUS_FLAG_PAUSE:
			builder.append(NOTIFICATION_DOWNLOAD_PAUSE);
			break;
		case NOTIFICATION_STATUS_FLAG_DELETE:
			builder.append(NOTIFICATION_DOWNLOAD_DELETE);
			break;
		case NOTIFICATION_STATUS_FLAG_DONE:
			builder.append(NOTIFICATION_DOWNLOAD_DONE);
			break;
		case NOTIFICATION_STATUS_FLAG_ERROR:
			builder.append(NOTIFICATION_DOWNLOAD_ERROR);
			stopDownLoad();
			break;
		case NOTIFICATION_STATUS_FLAG_UNKNOWN_ERROR:
			builder.append(NOTIFICATION_UNKNOWN_ERROR);
			break;
		default:
			break;
		}
		return builder.toString();
	}
	
	/**
	 * Sets the row to STATUS_PAUSED; both notification paths call it when showing the error state.
	 */
	private void stopDownLoad(){
		/* 更改数据库 下载状态 */
		ContentValues values = new ContentValues();
		values.put(DownLoad.COLUMN_STATUS, DownLoad.Status.STATUS_PAUSED);
		int updateRows = mEnqueueManager.update(values, mDownLoadID);
		if (updateRows>0) {
			Globals.log("Status.STATUS_PAUSED：：："+mDownLoadID);
		}
	}
	
    /**
     * Only stores the latest request under the thread's monitor, with id -1 and status 0 when
     * extras are missing; the transfer loop acts on them after its next read.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (DownLoadThread.this) {
				String action = intent.getAction();
				if(RECEIVER_ACTION.equals(action)){
					mReceiverDownLoadID = intent.getIntExtra(PARAMS_RECEIVER_DOWNLOADID, -1);
					mReceiverStatus = intent.getIntExtra(PARAMS_RECEIVER_STATUS, 0);
					Globals.log("status:"+mReceiverStatus+", downloadID:"+mReceiverDownLoadID);
				}
			}
		}
	};
	
	/**
	 * 高版本通知栏通知
	 * @param speed 下载速度
	 * @param progressValue 下载百分比
	 * @param fileSize 文件总大小
	 * @param status 	状态
	 */
	private void notifyHighVersionNotification(Serializable speed,
			Serializable progressValue, int fileSize, int status) {
		// Speed and progressValue are ignored: the text is built with zeros, the bar shows 0 of
		// fileSize, and an empty size string falls back to "0".
		mBuilder.setContentText(getBuildNotificationContent(0, 0, TextUtils.isEmpty(fileSizeM)?"0":fileSizeM, status));
		mBuilder.setProgress(fileSize, 0, false);
		nm.notify(mDownLoadID, mBuilder.build());
	}
	
	/**
	 * 低版本通知栏通知
	 * @param speed 下载速度
	 * @param progressValue 下载百分比
	 * @param fileSize 文件总大小
	 * @param status 状态
	 */
	private void notifyLowVersionNotification(Serializable speed,
			Serializable progressValue, int fileSize, int status) {
		// Each state edits the shared contentView in place, then the same notification object is
		// reposted under the download id; error states reset the bar to 0 of 0.
		switch(status){
		case NOTIFICATION_STATUS_FLAG_NORMAL:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_DOWNLOADING + speed + NOTIFICATION_DOWNLOAD_SPEED_UNITS );
			StringBuilder builder = new StringBuilder();
			builder.append(progressValue).append("%  ").append(TextUtils.isEmpty(fileSizeM)?"0":fileSizeM)
				.append(NOTIFICATION_DOWNLOAD_FILESIZE_UNITS);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, builder.toString());
			// progressValue must be a boxed Integer here, or the cast throws ClassCastException.
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, fileSize, (Integer) progressValue, false);
			break;
		case NOTIFICATION_STATUS_FLAG_PAUSE:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_DOWNLOAD_PAUSE);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, fileSize, (Integer) progressValue, false);
			break;
		case NOTIFICATION_STATUS_FLAG_DELETE:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_DOWNLOAD_DELETE);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, fileSize, (Integer) progressValue, false);
			break;
		case NOTIFICATION_STATUS_FLAG_DONE:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_DOWNLOAD_DONE);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, fileSize, (Integer) progressValue, false);
			break;
		case NOTIFICATION_STATUS_FLAG_ERROR:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_DOWNLOAD_ERROR);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, 0, 0, false);
			stopDownLoad();
			break;
		case NOTIFICATION_STATUS_FLAG_UNKNOWN_ERROR:
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content, NOTIFICATION_UNKNOWN_ERROR);
			notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, 0, 0, false);
			break;
		default:
			break;
		}
		nm.notify(mDownLoadID, notification);
	}
	
	/**
	 * Shared entry for status changes: takes the percentage from StringUtil using progress and the
	 * given size, passes speed 0, and routes to the path chosen by isHighVersion; error calls pass
	 * size 0.
	 */
	private void notifyNotification(int fileSize, int status){
		int progressValue = StringUtil.getProgressValue(fileSize, progress);
		if(isHighVersion){
			notifyHighVersionNotification(0, progressValue, fileSize, status);
		}else{
			notifyLowVersionNotification(0, progressValue, fileSize, status);
		}
	}
}
