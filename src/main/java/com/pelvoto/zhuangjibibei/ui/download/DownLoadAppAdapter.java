/*
 * Shows download tasks in a list, one row per DownLoadItem, and lets the user pause, resume,
 * install or delete each task. Each row takes its live state from the application-wide download
 * map, keyed by the item's ID, not from the list item itself. When a row's entry is in that map,
 * its status sets the percent, the byte counts, the progress bar and the action button. A pause or
 * resume click saves the new status through EnqueueManager before it resumes through
 * DownLoadHelper or broadcasts the pause. A delete click removes the database row, the list entry,
 * the shared map entries and the local file, then broadcasts the deletion.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.MyApplication;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.download.common.DownLoadThread;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoad;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.utils.DefaultGameImageLoader;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;
import com.pelvoto.zhuangjibibei.utils.Globals;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class DownLoadAppAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * The caller's own list is used, not a copy, so removeItem changes the collection the caller
	 * holds.
	 */
	private List<DownLoadItem> mDownLoadList;

	private GeneralActivity mContext;

	/**
	 * Target width and height passed to both the placeholder loader and the remote icon loader.
	 */
	private int mWidth, mHeight;

	private EnqueueManager mDownLoadEnqueue;

	/**
	 * Game ID of the most recently deleted row. It stays 0, the int default, until a delete
	 * succeeds.
	 */
	private int mDeleteID;


	public DownLoadAppAdapter(GeneralActivity context, List<DownLoadItem> list,
			EnqueueManager em, int width, int height) {
		this.mContext = context;
		this.mDownLoadList = list;
		this.mDownLoadEnqueue = em;
		this.mInflater = LayoutInflater.from(mContext);
		this.mWidth = width;
		this.mHeight = height;
	}

	public int getCount() {
		return mDownLoadList.size();
	}

	public DownLoadItem getItem(int position) {
		return mDownLoadList.get(position);
	}

	public long getItemId(int position) {
		// The ID is the position, not the download ID, so a row's ID shifts when an earlier row is
		// removed.
		return position;
	}

	/**
	 * Caches the row's child views in the view's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class DownLoadHolder {
		TextView mPercentTextView;
		ImageView mIconImageView;
		TextView mNameTextView;

		TextView mSizeTextView;
		TextView mDownLoadSizeTextView;

		LinearLayout mDownLoadLinearLayout;
		LinearLayout mDeleteLinearLayout;

		ImageView mStatusImageView;
		TextView mStatusTextView;

		ProgressBar mProgressBar;

	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		DownLoadHolder dh = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.download_item, null);
			dh = new DownLoadHolder();

			dh.mPercentTextView = (TextView) v.findViewById(R.id.tv_percent);
			dh.mIconImageView = (ImageView) v.findViewById(R.id.iv_app);
			// The placeholder is set only on a fresh inflate, and the version check below replaces
			// it on every bind.
			dh.mIconImageView.setImageBitmap(DefaultGameImageLoader
					.loadDrawable(mContext, R.drawable.lodin_default, mWidth,
							mHeight));
			dh.mNameTextView = (TextView) v.findViewById(R.id.tv_appname);
			dh.mSizeTextView = (TextView) v.findViewById(R.id.tv_allsize);
			dh.mDownLoadSizeTextView = (TextView) v
					.findViewById(R.id.tv_downsize);
			dh.mDownLoadLinearLayout = (LinearLayout) v
					.findViewById(R.id.ll_download);
			dh.mStatusImageView = (ImageView) v.findViewById(R.id.iv_play);
			dh.mStatusTextView = (TextView) v.findViewById(R.id.tv_play);
			dh.mDeleteLinearLayout = (LinearLayout) v
					.findViewById(R.id.ll_delete);
			dh.mProgressBar = (ProgressBar) v.findViewById(R.id.pb_download);
			v.setTag(dh);
		} else
			dh = (DownLoadHolder) v.getTag();

		final DownLoadItem item = mDownLoadList.get(position);
		// An item with an empty version shows the bundled logo. Any other item loads its icon from
		// its URL.
		if (TextUtils.isEmpty(item.getVersion())) {
			dh.mIconImageView.setImageResource(R.drawable.logo);
		} else {

			mContext.loadImage(item.getIconUrl(), dh.mIconImageView, mWidth,
					mHeight);
		}
		dh.mNameTextView.setText(item.getName());
		// Progress is read from the shared map by ID. When there is no entry, only the icon and
		// name are set and no click listeners are attached.
		final DownLoadItem progressItem = MyApplication.getDownLoadMap().get(
				item.getID());
		if (progressItem != null) {
			// Final copies let the pause and resume click update this row's button right away,
			// before the list rebinds.
			final TextView statusTextView = dh.mStatusTextView;
			final ImageView statusImageView = dh.mStatusImageView;
			switch (progressItem.getStatus()) {
			// A finished task shows full progress and the install image, but its status text is
			// left as the view already had it.
			case DownLoad.Status.STATUS_SUCCESSFUL:

				Globals.log("download:::::::4:" + progressItem.getProgress());
				dh.mPercentTextView.setText(progressItem.getProgress() + "%");
				dh.mDownLoadSizeTextView.setText(FileUtil
						.formateFileSize(progressItem.getCurrentByte()));
				dh.mSizeTextView.setText("/"
						+ FileUtil.formateFileSize(progressItem.getTotalByte()));
				dh.mProgressBar.setProgress(progressItem.getProgress());
				dh.mStatusImageView.setImageResource(R.drawable.down_install_pressed);
				break;
			case DownLoad.Status.STATUS_RUNNING:
				Globals.log("download:::::::1:" + progressItem.getProgress());
				dh.mPercentTextView.setText(progressItem.getProgress() + "%");
				dh.mDownLoadSizeTextView.setText(FileUtil
						.formateFileSize(progressItem.getCurrentByte()));
				dh.mSizeTextView.setText("/"
						+ FileUtil.formateFileSize(progressItem.getTotalByte()));
				dh.mProgressBar.setProgress(progressItem.getProgress());
				dh.mStatusImageView.setImageResource(R.drawable.stop_btn);
				dh.mStatusTextView.setText("暂停");
				break;
			// 暂停
			case DownLoad.Status.STATUS_PAUSED:

				Globals.log("download:::::::2");

				dh.mPercentTextView.setText(progressItem.getProgress() + "%");
				dh.mDownLoadSizeTextView.setText(FileUtil
						.formateFileSize(progressItem.getCurrentByte()));
				dh.mSizeTextView.setText("/"
						+ FileUtil.formateFileSize(progressItem.getTotalByte()));
				dh.mProgressBar.setProgress(progressItem.getProgress());
				dh.mStatusImageView.setImageResource(R.drawable.play_btn);
				dh.mStatusTextView.setText("下载");
				break;
			// 安装
			case 3:
				Globals.log("download:::::::3");
				dh.mPercentTextView.setText(progressItem.getProgress() + "%");
				dh.mDownLoadSizeTextView.setText(FileUtil
						.formateFileSize(progressItem.getCurrentByte()));
				dh.mSizeTextView.setText("/"
						+ FileUtil.formateFileSize(progressItem.getTotalByte()));
				dh.mProgressBar.setProgress(progressItem.getProgress());
				dh.mStatusImageView
						.setImageResource(R.drawable.down_install_pressed);
				if (item.getType() == DownLoad.Type.TYPE_APK) {
					dh.mStatusTextView.setText("安装");
				} else if(item.getType() == DownLoad.Type.TYPE_PKG){
					dh.mStatusTextView.setText("重解");
				}
				
				
				break;
			// The toast is shown on every bind while the task is failed, so scrolling the row back
			// into view shows it again.
			case DownLoad.Status.STATUS_FAILED:
				mContext.showToast("下载 " + progressItem.getName()
						+ " 失败，检查您的网络是否链接");
				dh.mPercentTextView.setText("0 %");
				dh.mProgressBar.setProgress(progressItem.getProgress());
				break;

			default:
				break;
			}

			dh.mDownLoadLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = "";
					int status = 0;
					// The status is read when the click happens, not when the row was bound. For
					// status 3 the file is installed only if it still exists at the stored path.
					if (progressItem.getStatus() == 3) {
						File file = new File(progressItem.getPath());
						if (file.exists()) {
							installApk(progressItem.getPath(), progressItem.getPkgName());
						} else
							mContext.showToast("文件已被删除，请重新下载");
					} else {
						switch (progressItem.getStatus()) {
						case DownLoad.Status.STATUS_RUNNING:// 暂停下载
							msg = progressItem.getName() + "  已暂停下载";
							status = DownLoad.Status.STATUS_PAUSED;
							statusImageView.setImageResource(R.drawable.play_btn);
							statusTextView.setText("下载");
							break;
						case DownLoad.Status.STATUS_PAUSED:// 继续下载
							msg = progressItem.getName() + "  已重新下载";
							status = DownLoad.Status.STATUS_RUNNING;
							statusImageView.setImageResource(R.drawable.stop_btn);
							statusTextView.setText("暂停");
							break;
						// Other statuses leave the click without a database update or a list
						// refresh.
						default:
							return;
						}
						// Both objects are updated because the map entry and the list entry may be
						// separate instances.
						progressItem.setStatus(status);
						item.setStatus(status);
						ContentValues values = new ContentValues();
						values.put(DownLoad.COLUMN_STATUS, status);
						int row = mDownLoadEnqueue.update(values, progressItem.getID());
						// Side effects follow only when at least one row was updated. For example,
						// clicking a running task saves PAUSED, shows a toast, and broadcasts
						// PAUSED with this download's ID.
						if (row > 0) {
							mContext.showToast(msg);
							if (status == DownLoad.Status.STATUS_RUNNING) {
								resumeDownLoad(progressItem);
							} else {
								sendStatusBroadcast(DownLoad.Status.STATUS_PAUSED, progressItem.getID());
							}
						}
					}

					// Invalidating and then notifying makes the list rebind every visible row from
					// the updated map.
					notifyDataSetInvalidated();
					notifyDataSetChanged();
					
				}
			});

			dh.mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DeleteDialog(mContext).setContentTextView(
							progressItem.getName()).setOnDeleteListener(
							new DeleteDialog.OnDeleteListener() {
								@Override
								public void onDelete(DeleteDialog dialog) {
									int row = mDownLoadEnqueue
											.deleteDownLoad(progressItem
													.getID());
									// This check accepts zero deleted rows, so the list entry, the
									// maps and the file are still cleared when no row matched.
									if (row >= 0) {
										Globals.log("delete success...");
										// The game ID is saved before the item is removed, so
										// getDeletedItem can report it afterwards.
										mDeleteID = progressItem.getGameID();
										removeItem(progressItem);
										notifyDataSetInvalidated();
										notifyDataSetChanged();
										// The file is deleted only when a path is set and the file
										// exists. The result of delete is not checked.
										if (!TextUtils.isEmpty(progressItem
												.getPath())) {
											File f = new File(progressItem
													.getPath());
											if (f.exists())
												f.delete();
										}
										
										sendStatusBroadcast(DownLoad.Status.STATUS_DELETED, progressItem.getID());
									}
								}
							}).show();
				}
			});

		}

		return v;
	}
	
	/**
	 * Returns the game ID of the last deleted task, or 0 if none has been deleted.
	 */
	public int getDeletedItem() {
		return mDeleteID;
	}

	/**
	 * If the partial file still exists, the ID, name, URI and current and total bytes go to
	 * DownLoadHelper.resumeDownload. If not, the old row is deleted and, when that removes a row,
	 * the item is queued again through download(), which gives it a new ID.
	 */
	private void resumeDownLoad(DownLoadItem progressItem) {

		File file = new File(progressItem.getPath());
		if (file.exists()) {
			DownLoadHelper.getInstance(mContext).resumeDownload(
					progressItem.getID(), progressItem.getName(),
					progressItem.getUri(), progressItem.getCurrentByte(),
					progressItem.getTotalByte());
		} else {
			mContext.showToast("缓存文件已被删除，请重新下载");
			int row = mDownLoadEnqueue.deleteDownLoad(progressItem.getID());
			if (row > 0) {
				DownLoadHelper.getInstance(mContext).download(
						progressItem);
			}
		}

	}

	/**
	 * The list entry is always removed. The map and package-name entries are removed only when the
	 * map holds this ID.
	 */
	private void removeItem(DownLoadItem item) {
		mDownLoadList.remove(item);
		if (MyApplication.getDownLoadMap().containsKey(item.getID())) {
			MyApplication.getDownLoadMap().remove(item.getID());
			MyApplication.getDownLoadPkgName().remove(item.getID());
		}
	}

	/**
	 * Installs by passing only the file path to Globals.autoInstall.
	 */
	private void installApk(String path, String pkgName) {
		Globals.autoInstall(mContext, path);
	}
	
	/**
	 * Sends the status and download ID under the DownLoadThread action, then sends the separate
	 * download-count broadcast.
	 */
	private void sendStatusBroadcast(int status, int downLoadID) {
		
		Intent intent = new Intent(DownLoadThread.RECEIVER_ACTION);
		intent.putExtra(DownLoadThread.PARAMS_RECEIVER_DOWNLOADID, downLoadID);
		intent.putExtra(DownLoadThread.PARAMS_RECEIVER_STATUS, status);
		mContext.sendBroadcast(intent);
		
		DownLoadHelper.getInstance(mContext).notifyDownLoadNum();
	}

}
