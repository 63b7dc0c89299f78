/*
 * Supplies the download screen's pager with the given fragments, returning each one by its
 * position and reporting the list's size as the page count.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 下载界面ViewPager的适配器
 */
public class DownLoadViewPagerAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> mView;

	public DownLoadViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.mView = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mView.get(position);
	}

	@Override
	public int getCount() {
		return mView.size();
	}

}
