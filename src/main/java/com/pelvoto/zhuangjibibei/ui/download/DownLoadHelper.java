/*
 * Starts and resumes downloads by handing work to DownloadService and records each new task in the
 * application-wide collections that the download list reads. getInstance keeps one helper and one
 * EnqueueManager, and it replaces the static context on every call. startDownload turns an App
 * into an APK-type DownLoadItem and passes it to download. download checks network, storage and
 * duplicates, inserts the task row, starts the service, and registers the item under its new ID.
 * resumeDownload restarts the service for an existing ID with its byte counts.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvoto.zhuangjibibei.MyApplication;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.ui.download.common.DownloadService;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoad;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.ui.main.MainActivity;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.Globals;

public class DownLoadHelper {

	/**
	 * The context from the latest getInstance call. It is used for toasts, starting the service
	 * and broadcasts.
	 */
	private static Context mContext;

	private static EnqueueManager mEnqueueManager;

	private static DownLoadHelper mHelper;

	private DownLoadHelper(Context context) {
	}

	public static DownLoadHelper getInstance(Context context) {
		// The context is assigned before the null check, so every call swaps it, including calls
		// that reuse the existing instance.
		DownLoadHelper.mContext = context;
		if (mHelper == null) {
			mHelper = new DownLoadHelper(context);
			// The EnqueueManager is built once, from the ContentResolver of the first context
			// passed in.
			if (mEnqueueManager == null)
				mEnqueueManager = new EnqueueManager(context.getContentResolver());
		}
		return mHelper;
	}

	/**
	 * 启动下载
	 */
	public void startDownload(App game) {
		// An App with no download URL only shows a toast, and no task is created.
		if (TextUtils.isEmpty(game.getDownloadUrl())) {
			Toast.makeText(mContext, "该游戏无法下载，请联系客服人员",
					Toast.LENGTH_LONG).show();
		} else {
			DownLoadItem di = new DownLoadItem();
			di.setGameID(game.getID());
			di.setName(game.getName());
			di.setPkgName(game.getProductID());
			di.setIconUrl(game.getIconUrl());
			di.setSize(game.getFileSize());
			di.setUri(game.getDownloadUrl());
			di.setVersion(game.getVersion());
			// Tasks started from an App are always APK type, and that type is part of the
			// duplicate check in download.
			di.setType(DownLoad.Type.TYPE_APK);
			download(di);
		}
	}

	/**
	 * 恢复下载
	 */
	public void resumeDownload(int downloadID, String title, String uri,
			long current, long total) {
		
		// Unlike download, this intent has no game ID extra. It carries the current and total byte
		// counts along with the ID, title and URL.
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_PARAMS_ID, downloadID);
		intent.putExtra(DownloadService.EXTRA_PARAMS_TITLE, title);
		intent.putExtra(DownloadService.EXTRA_PARAMS_URL, uri);
		intent.putExtra(DownloadService.EXTRA_PARAMS_PROGRESS, current);
		intent.putExtra(DownloadService.EXTRA_PARAMS_TOTAL, total);
		mContext.startService(intent);
	}

	/**
	 * 增加新任务下载
	 * @param item
	 */
	public void download(DownLoadItem item) {

		// The checks run in order: network, then external storage, then whether a task with the
		// same package name and type is already queued. The first check that fails shows its toast
		// and ends the call.
		if (!FileUtil.isHaveNet(mContext)) {
			Toast.makeText(mContext, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (!FileUtil.isHasSdcard()) {
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试",
					Toast.LENGTH_LONG).show();
		} else if (mEnqueueManager.isDownLoaded(item.getPkgName(), item.getType())) {
			Toast.makeText(mContext, item.getName() + " 已在下载队列中",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, item.getName() + " 已加入下载队列",
					Toast.LENGTH_LONG).show();
			try {
				// An insert result of -1 starts nothing. Any exception from the insert is caught and
				// printed.
				int downLoadID = mEnqueueManager.insertDownLoad(item).intValue();
				Globals.log("downLoadID:" + downLoadID + "url:" + item.getUri());
				// Once the ID is valid, the count broadcast is sent and the service is started.
				// The item is then added to the shared list and stored under the new ID in the
				// package-name map and the progress map.
				if (downLoadID != -1) {

					notifyDownLoadNum();
					Intent intent = new Intent(mContext, DownloadService.class);
					intent.putExtra(DownloadService.EXTRA_PARAMS_ID, downLoadID);
					intent.putExtra(DownloadService.EXTRA_PARAMS_GAME_ID, item.getGameID());
					intent.putExtra(DownloadService.EXTRA_PARAMS_TITLE, item.getName());
					intent.putExtra(DownloadService.EXTRA_PARAMS_URL, item.getUri());
					mContext.startService(intent);
					MyApplication.getDownLoadList().add(item);
					MyApplication.getDownLoadPkgName().put(downLoadID, item.getPkgName());
					MyApplication.getDownLoadMap().put(downLoadID, item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a broadcast with MainActivity's download action and no extras.
	 */
	public void notifyDownLoadNum() {
		Intent intent = new Intent(MainActivity.ACTION_DOWNLOAD);
		mContext.sendBroadcast(intent);
	}

}
