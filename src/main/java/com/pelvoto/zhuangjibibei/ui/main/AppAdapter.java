/*
 * Binds a list of App records to rows of the app_item layout. Each row shows the icon, name, a
 * version-and-size label and the editor text. Its download button passes the row's App to
 * DownLoadHelper, and tapping the row opens GameDetailActivity with the app's ID. Rows are reused
 * through an AppHolder kept as the view tag, so widget lookups happen only when a row is first
 * inflated. The list is held by reference, so callers append to it and then call
 * notifyDataSetChanged.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadHelper;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;

import java.util.List;

public class AppAdapter extends BaseAdapter {

    private List<App> mList;
    private GeneralActivity mActivity;
    private int mHeight;
    private int mWidth;

    public AppAdapter(GeneralActivity activity, List<App> list) {
        mActivity = activity;
        mList = list;
        // Icons use a square 50 dp box, converted to pixels once here and reused for every row.
        mHeight = mWidth = mActivity.dip2px(50);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the App.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppHolder holder = null;
        if (null == convertView) {
            holder = new AppHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.app_item, null);
            holder.mLogoImageView = (ImageView) convertView.findViewById(R.id.app_logo);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.app_name);
            holder.mSizeVersionTextView = (TextView) convertView.findViewById(R.id.app_size_verison);
            holder.mDescTextView = (TextView) convertView.findViewById(R.id.app_desc);
            holder.mDownloadButton = (Button) convertView.findViewById(R.id.app_download);

            // The holder rides on the view's tag and the else branch reads it back for a recycled
            // row, which works only because every view this adapter returns was built here.
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }

        final App app = mList.get(position);
        mActivity.loadImage(app.getIconUrl(), holder.mLogoImageView, mWidth, mHeight);
        holder.mNameTextView.setText(app.getName());
        holder.mSizeVersionTextView.setText("版本：" + app.getVersion() + "  大小：" + app.getFileSize());
        holder.mDescTextView.setText(app.getEditorSay());

        // Listeners are set on every bind, not only at inflation, because a recycled row must act
        // on its new App, and setting one replaces the previous listener.
        holder.mDownloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DownLoadHelper.getInstance(mActivity).startDownload(app);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gIntent = new Intent(mActivity, GameDetailActivity.class);
                gIntent.putExtra(GameDetailActivity.PARAMS_GAME_DETAIL, app.getID());
                mActivity.startActivity(gIntent);
            }
        });
        return convertView;
    }

    class AppHolder {
        ImageView mLogoImageView;
        TextView mNameTextView;
        TextView mSizeVersionTextView;
        TextView mDescTextView;
        Button mDownloadButton;
    }
}
