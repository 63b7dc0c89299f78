/*
 * Sets up process-wide state when the app starts. onCreate creates three static download
 * collections and configures the shared image loader. Static getters then expose those collections
 * to the rest of the app. The collections are null until onCreate has run, and
 * getDownLoadList(type) only ever appends to the shared list, so callers clear it first.
 */
package com.pelvoto.zhuangjibibei;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends FrontiaApplication {
	/**
	 * Static and shared by every caller in the process; the Integer key is what
	 * getDownLoadList(type) iterates over.
	 */
	public static Map<Integer, DownLoadItem> downLoadMap;
	public static List<DownLoadItem> downLoadList;
	public static Map<Integer, String> downLoadPkgName;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		downLoadMap = new HashMap<Integer, DownLoadItem>();
		downLoadPkgName = new HashMap<Integer, String>();
		downLoadList = new ArrayList<DownLoadItem>();
		
		// Runs once per process, so the global ImageLoader is configured before any screen asks it
		// to load an image.
		initImageLoader();
	}
	
	private void initImageLoader() {
		// Loader threads run at priority 3 (5 minus 2); only one size of each image is kept in
		// memory; disc cache files are named by an MD5 of the key; the newest queued task is
		// processed first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.writeDebugLogs()
						.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	public static  Map<Integer, DownLoadItem> getDownLoadMap() {
		return downLoadMap;
	}
	
	//把指定类型的下载项追加到下载列表
	public static List<DownLoadItem> getDownLoadList(int type) {
		if (downLoadMap != null) {
			for (int key : downLoadMap.keySet()) {
				final DownLoadItem di = downLoadMap.get(key);
				if (di.getType() == type) {
					downLoadList.add(di);
				}
			}
		}
		return downLoadList;
	}
	//获取下载列表
	public static List<DownLoadItem> getDownLoadList() {
		return downLoadList;
	}
	
	//清空下载列表
	public static void clearDownLoadList() {
		// Empties the shared list that getDownLoadList(type) appends to.
		downLoadList.clear();
	}
	
	public static Map<Integer, String> getDownLoadPkgName() {
		return downLoadPkgName;
	}	
}
