/*
 * Fragment whose ListView shows whatever adapter was passed to setAdapter.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvoto.zhuangjibibei.R;

/**
 * 下载列表页
 */
public class DownLoadFragment extends Fragment {

	private ListAdapter mAdapter;

	/**
	 * Call before the view is created: the adapter is read only in onCreateView, so a later call
	 * leaves an existing list unchanged.
	 */
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, null);
		((ListView) view.findViewById(R.id.main_list)).setAdapter(mAdapter);
		return view;
	}
}
