/*
 * A download manager screen with two pager pages: downloads read from the download content
 * provider, and apps installed by the user read from the package manager. queryDownLoadData loads
 * the rows once into the local list and into an application-wide list and map keyed by row id.
 * After that, the content observer, the connectivity receiver and onResume all call
 * handleChangeData, which updates progress fields only on items already in that map. The observer
 * and receiver are registered in onStart and removed in onStop. The installed-app list is filled
 * the first time the second page is shown and again when an uninstall result returns.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.pelvoto.zhuangjibibei.MyApplication;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.ui.download.common.StringUtil;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoad;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoadProvider;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends GeneralActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Connectivity broadcast action; a network change triggers a progress refresh, the same as a
	 * provider change.
	 */
	private static final String RECEIVER_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private InstallAppAdater mInstallAdapter;
	private List<DownLoadItem> mDownLoadAppList;
	private List<App> mInstallAppList;
	private DownLoadAppAdapter mAppAdapter;
	private EnqueueManager mDownLoadEnqueue;
	private RadioButton mDownLoadRadioButton;
	private RadioButton mInstallRadioButton;
	private ViewPager mDownLoadViewPager;
	private List<Fragment> mFragmentList;
	private DownLoadFragment mDownLoadFragment;
	private InstallFragment mInstallFragment;
	/**
	 * The observer's Handler is created while the activity is being constructed, so onChange is
	 * delivered on that thread's looper, where adapter data can be changed.
	 */
	private DownLoadContentObserver mContentObserver = new DownLoadContentObserver();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(RECEIVER_ACTION.equals(action))
			{
				mContentObserver.handleChangeData();
			}
		}
	};
	private int mWidth;
	private int mHeight;

	@Override
	protected void onStart() {
		// Passing true also delivers changes made on child URIs under CONTENT_URI, not only on the
		// base URI.
		getContentResolver().registerContentObserver(
				DownLoadProvider.CONTENT_URI, true, mContentObserver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION);
		registerReceiver(mReceiver, intentFilter);
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		setupView();
		initData();
	}

	private void setupView() {
		setTitle("下载管理");
		mDownLoadRadioButton = (RadioButton) findViewById(R.id.download_rb);
		mDownLoadRadioButton.setOnClickListener(this);
		mInstallRadioButton = (RadioButton) findViewById(R.id.install_rb);
		mInstallRadioButton.setOnClickListener(this);
		mDownLoadViewPager = (ViewPager) findViewById(R.id.download_vp);
		mDownLoadViewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		// 40 dp is converted to pixels and used as both the width and the height passed to the
		// download adapter.
		mWidth = mHeight = dip2px(40);
		mDownLoadEnqueue = new EnqueueManager(getContentResolver());
		mFragmentList = new ArrayList<Fragment>();
		mDownLoadAppList = new ArrayList<DownLoadItem>();
		mAppAdapter = new DownLoadAppAdapter(mContext, mDownLoadAppList,
				mDownLoadEnqueue,mWidth,mHeight);
		mInstallAppList = new ArrayList<App>();
		mInstallAdapter = new InstallAppAdater(mContext, mInstallAppList);
		mDownLoadFragment = new DownLoadFragment();
		mDownLoadFragment.setAdapter(mAppAdapter);
		mFragmentList.add(mDownLoadFragment);
		mInstallFragment = new InstallFragment();
		mInstallFragment.setAdapter(mInstallAdapter);
		mFragmentList.add(mInstallFragment);
		// Fragment order matters: index 0 is downloads and index 1 is installed apps, which
		// onClick and onPageSelected both assume.
		mDownLoadViewPager.setAdapter(new DownLoadViewPagerAdapter(getSupportFragmentManager(),
				mFragmentList));
		queryDownLoadData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_rb:
			mDownLoadViewPager.setCurrentItem(0);
			break;
		case R.id.install_rb:
			mDownLoadViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 初始化数据
	 */
	private void queryDownLoadData() {
		Cursor cursor = mDownLoadEnqueue.query();
		// A null or empty cursor leaves the lists empty; a non-null cursor is still closed below.
		if (null != cursor && cursor.getCount() > 0) {
			int columnID = cursor.getColumnIndexOrThrow(DownLoad._ID);
			int columnName = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_NAME);
			int columnGameID = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_GAME_ID);
			int columnPkg = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_PKG_NAME);
			int columnIconUrl = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_ICON_URL);
			int columnSize = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_SIZE);
			int columnVersion = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_VERSION);
			int columnPath = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_PATH);
			int columnUri = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_URI);
			int columnStatus = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_STATUS);
			int columnType = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_TYPE);
			int columnCurrentByte = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_CURRENT_BYTE);
			int columnTotalByte = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_TOTAL_BYTE);
			while (cursor.moveToNext()) {
				DownLoadItem item = new DownLoadItem();
				item.setID(cursor.getInt(columnID));
				item.setName(cursor.getString(columnName));
				item.setGameID(cursor.getInt(columnGameID));
				item.setPkgName(cursor.getString(columnPkg));
				item.setIconUrl(cursor.getString(columnIconUrl));
				item.setSize(cursor.getString(columnSize));
				item.setVersion(cursor.getString(columnVersion));
				item.setPath(cursor.getString(columnPath));
				item.setUri(cursor.getString(columnUri));
				item.setStatus(cursor.getInt(columnStatus));
				item.setType(cursor.getInt(columnType));
				item.setCurrentByte(cursor.getLong(columnCurrentByte));
				item.setTotalByte(cursor.getLong(columnTotalByte));
				item.setStatus(cursor.getInt(columnStatus));
				int progress = StringUtil.getProgressValue(
						item.getTotalByte(), item.getCurrentByte());
				item.setProgress(progress);
				mDownLoadAppList.add(item);
				// The same item object goes into the local list, the shared list and the shared
				// map, so later changes made through the map also appear in this adapter's rows.
				MyApplication.getDownLoadList().add(item);
				MyApplication.getDownLoadMap().put(item.getID(), item);
			}
			mAppAdapter.notifyDataSetChanged();
		}
		if (null != cursor) {
			cursor.close();
		}
	}

	@Override
	protected void onStop() {
		// Unregistering here pairs with the registration in onStart; changes made while the
		// activity is stopped are not observed.
		getContentResolver().unregisterContentObserver(mContentObserver);
		unregisterReceiver(mReceiver);
		super.onStop();
	}
	
	private class DownLoadContentObserver extends ContentObserver {

		public DownLoadContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleChangeData();
		}

		private void handleChangeData() {
			Cursor cursor = mDownLoadEnqueue.query();
			if (null != cursor && cursor.getCount() > 0) {
				int columnID = cursor.getColumnIndex(DownLoad._ID);
				int columnPath = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_PATH);
				int columnUri = cursor.getColumnIndexOrThrow(DownLoad.COLUMN_URI);
				int columnCurrentByte = cursor
						.getColumnIndexOrThrow(DownLoad.COLUMN_CURRENT_BYTE);
				int columnTotalByte = cursor
						.getColumnIndexOrThrow(DownLoad.COLUMN_TOTAL_BYTE);
				int columnStatus = cursor
						.getColumnIndexOrThrow(DownLoad.COLUMN_STATUS);
				while (cursor.moveToNext()) {
					// Rows whose id is not in the shared map, such as downloads added after the
					// first query, are skipped; this method never adds new items.
					Integer id = cursor.getInt(columnID);
					DownLoadItem di = MyApplication.getDownLoadMap().get(id);
					if (null != di) {
						di.setPath(cursor.getString(columnPath));
						di.setUri(cursor.getString(columnUri));
						di.setCurrentByte(cursor.getLong(columnCurrentByte));
						di.setTotalByte(cursor.getLong(columnTotalByte));
						di.setStatus(cursor.getInt(columnStatus));
						int progress = StringUtil.getProgressValue(
								di.getTotalByte(), di.getCurrentByte());
						di.setProgress(progress);
					}
				}
				mAppAdapter.notifyDataSetChanged();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * When a result arrives for this request code, onActivityResult rebuilds the installed-app
	 * list.
	 */
	public static final int REQUEST_CODE_UNINSTALL = 1001;
	
	@SuppressWarnings("deprecation")
	private void queryInstallApp() 
	{
		// Clearing first makes each call rebuild the list instead of appending duplicates.
		mInstallAppList.clear();
		List<PackageInfo> pkgList = getPackageManager().getInstalledPackages(0);
		final int N = pkgList.size();
		for (int i = 0; i < N; i++) 
		{
			PackageInfo packageInfo = pkgList.get(i);
			// Keeps only packages whose FLAG_SYSTEM bit is clear, so system apps are excluded.
			if (0 == (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) 
			{
				Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				String name = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
				String version = packageInfo.versionName;
				String pkgName = packageInfo.packageName;
				// The displayed size is the length of the package file at sourceDir, formatted by
				// FileUtil.
				File file = new File(packageInfo.applicationInfo.sourceDir);
				String fileSize = FileUtil.formateFileSize(file.length());
				App app = new App();
				app.setIconRes(icon);
				app.setName(name);
				app.setVersion("v" + version);
				app.setProductID(pkgName);
				app.setFileSize(fileSize);
				mInstallAppList.add(app);
			}
		}
		mInstallAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(position==0)
		{
			// performClick keeps the radio buttons in step with swipes; the resulting onClick sets
			// the pager to the page already showing.
			mDownLoadRadioButton.performClick();
		}
		else if(position==1)
		{
			// The package scan runs only while the list is empty, so later swipes back to this
			// page reuse the earlier result.
			if(mInstallAdapter.isEmpty())
			{
				queryInstallApp();
				mInstallAdapter.notifyDataSetChanged();
			}
			mInstallRadioButton.performClick();
		}
	}
	
	@Override
	protected void onResume() {
		// Re-queries on resume because the observer and receiver miss any changes made while the
		// activity was stopped.
		mContentObserver.handleChangeData();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_UNINSTALL)
		{
			// Rescans installed packages so that an app removed by the uninstall no longer
			// appears.
			queryInstallApp();
		}
	}
}
