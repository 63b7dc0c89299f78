/*
 * Shows one app's details, fetched by the ID in the launching intent, and lets the user download
 * it or switch between a screenshot tab and a description tab. onCreate reads the ID and finds the
 * views, then a POST request runs behind a loading dialog. On success the App is stored in mApp,
 * and initData fills the header and opens the screenshot tab. Clicks do nothing until mApp is set,
 * and each tab fragment is built from mApp on first use and then kept for reuse.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadHelper;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;
import com.pelvoto.zhuangjibibei.utils.Globals;
import com.pelvoto.zhuangjibibei.utils.net.RequestListener;
import com.pelvoto.zhuangjibibei.utils.net.RequestTask;

public class GameDetailActivity extends GeneralActivity implements View.OnClickListener {
    /**
     * Intent extra key for the int app ID; AppAdapter puts app.getID() under it.
     */
    public static final String PARAMS_GAME_DETAIL = "game_detail";

    //region var components
    private ImageView mPicImageView;
    private TextView mNameTextView;
    private ImageView mStarImageView;
    private TextView mVersionTextView;
    private Fragment mPicFragment;
    private Fragment mTextFragment;
    private App mApp;

    private int mGameID;

    private int mWidth;
    private int mHeight;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_detail);

        Intent intent = getIntent();
        // A missing extra yields ID 0, which is still sent in the request.
        mGameID = intent.getIntExtra(PARAMS_GAME_DETAIL, 0);
        mHeight = mWidth = dip2px(50);

        setupView();
    }

    private void setupView() {
        setTitle("应用详情");

        mPicImageView = (ImageView) findViewById(R.id.app_logo);
        mNameTextView = (TextView) findViewById(R.id.app_name);
        mStarImageView = (ImageView) findViewById(R.id.app_star);
        mVersionTextView = (TextView) findViewById(R.id.app_size_verison);
        findViewById(R.id.game_detail_pic).setOnClickListener(this);
        findViewById(R.id.game_detail_desc).setOnClickListener(this);
        findViewById(R.id.app_download).setOnClickListener(this);

        // Both request callbacks, success and failure, dismiss this dialog.
        showLoadDialog();
        requestGameDetail();
    }

    private void requestGameDetail() {
        RequestParams params = new RequestParams();
        // The ID is sent as a string form parameter, for example 42 becomes "42".
        params.add("id", "" + mGameID);
        RequestTask.doPost("http://data.appstore.example/api.ashx?action=getcpappbyid", App.class, params, new RequestListener() {
            public void onSuccess(Object obj) {
                dismissLoadDialog();
                // The cast to App matches the App.class passed to doPost.
                mApp = (App) obj;   //保存当前游戏详情
                initData();
            }

            public void onFailure(String errorMsg) {
                dismissLoadDialog();
                // On failure mApp stays null, so the download and tab buttons keep doing nothing.
                mContext.showToast(errorMsg);
            }
        });


    }

    private void initData() {
        loadImage(mApp.getIconUrl(), mPicImageView, mWidth, mHeight);
        mNameTextView.setText(mApp.getName());
        // The star rating picks a drawable by name, for example star 4 gives "s4", and the id
        // returned is set on the star image.
        int starID = Globals.createDrawableByIdentifier(mContext, "s" + mApp.getStar());
        mStarImageView.setImageResource(starID);
        mVersionTextView.setText("版本：" + mApp.getVersion() + "   大小：" + mApp.getFileSize());

        // Opens the screenshot tab as the default view once the data is present.
        switchTab(R.id.game_detail_pic);
    }


    public void onClick(View v) {
        // Before the detail has arrived (or after it failed) there is no app to show or download.
        if (mApp == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.app_download:
                DownLoadHelper.getInstance(mContext).startDownload(mApp);
                break;
            case R.id.game_detail_pic:
            case R.id.game_detail_desc:
                switchTab(v.getId());
                break;
        }
    }

    private void switchTab(int viewID) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment's arguments are read from mApp only when it is first created, and later
        // switches put the same cached instance back into the container.
        if (viewID == R.id.game_detail_pic) {
            if (mPicFragment == null) {
                Bundle params = new Bundle();
                params.putInt(PicFragment.PARAMS_GAMEID, mApp.getID());
                params.putString(PicFragment.PARAMS_PICLIST, mApp.getPreviewUrl());
                mPicFragment = new PicFragment();
                mPicFragment.setArguments(params);
            }
            transaction.replace(R.id.game_detail, mPicFragment);
        } else if (viewID == R.id.game_detail_desc) {
            if (mTextFragment == null) {
                Bundle params = new Bundle();
                params.putString(TextFragment.PARAMS_TEXT, mApp.getDescription());
                mTextFragment = new TextFragment();
                mTextFragment.setArguments(params);
            }
            transaction.replace(R.id.game_detail, mTextFragment);
        }

        // For an id matching neither tab, the transaction is committed with no change.
        transaction.commit();
    }
}
