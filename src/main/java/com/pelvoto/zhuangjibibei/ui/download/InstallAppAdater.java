/*
 * Lists installed apps, one row per App. Each row shows the app's icon drawable, its name, its
 * version followed by a slash, and its size. The uninstall area of each row starts the system
 * delete activity for that app's package. The request code is REQUEST_CODE_UNINSTALL from
 * DownLoadActivity.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;

import java.util.List;

public class InstallAppAdater extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<App> mAppList;
	private GeneralActivity mActivity;

	public InstallAppAdater(GeneralActivity context, List<App> list) {
		this.mActivity = context;
		this.mAppList = list;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public App getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the view's tag, so they are looked up only when a row is
	 * inflated.
	 */
	class InstallHolder {
		ImageView mIconImageView;
		TextView mNameTextView;
		TextView mSizeTextView;

		TextView mDownLoadSizeTextView;

		LinearLayout mUnInstallLinearLayout;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		InstallHolder ih = null;
		if (v == null) {
			ih = new InstallHolder();
			v = mInflater.inflate(R.layout.adapter_install, null);
			ih.mIconImageView = (ImageView) v.findViewById(R.id.iv_app);
			ih.mNameTextView = (TextView) v.findViewById(R.id.tv_appname);
			ih.mSizeTextView = (TextView) v.findViewById(R.id.tv_allsize);
			ih.mDownLoadSizeTextView = (TextView) v
					.findViewById(R.id.tv_downsize);
			ih.mUnInstallLinearLayout = (LinearLayout) v
					.findViewById(R.id.iv_uninstall);
			v.setTag(ih);
		} else
			ih = (InstallHolder) v.getTag();

		final App app = mAppList.get(position);
		// The icon is a drawable held by the App, not a URL, so no image loading is needed.
		ih.mIconImageView.setImageDrawable(app.getIconRes());
		ih.mNameTextView.setText(app.getName());
		// The version and a slash go in the downloaded-size view and the file size goes in the
		// total-size view, so the row reads version/size.
		ih.mDownLoadSizeTextView.setText(app.getVersion() + "/");
		ih.mSizeTextView.setText(app.getFileSize());

		// The listener is attached again on every bind, so a recycled row uninstalls the app it
		// currently shows.
		ih.mUnInstallLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The package URI is built from getProductID(). The request code comes back to the
				// activity's onActivityResult.
				Uri packageURI = Uri.parse("package:" + app.getProductID());
				Intent uninstallIntent = new Intent(
						Intent.ACTION_DELETE, packageURI);
				mActivity.startActivityForResult(
						uninstallIntent, DownLoadActivity.REQUEST_CODE_UNINSTALL);
			}
		});
		return v;
	}
}
