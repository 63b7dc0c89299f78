/*
 * Hosts a GameFragment listing the apps of the category whose ID and title arrive in the launching
 * intent, and serves that fragment's page requests. onCreate installs the fragment and at once
 * requests page 1. Each reply, an AppList, goes to the requesting fragment's buildComponent, while
 * a failure only shows a toast.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.json.AppList;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;
import com.pelvoto.zhuangjibibei.utils.net.RequestListener;
import com.pelvoto.zhuangjibibei.utils.net.RequestTask;

/**
 * 游戏列表
 */
public class GameListActivity extends GeneralActivity {
    public static final String PARAM_CATEGORY_ID = "CAGEGORY_ID";
    public static final String PARAM_CATEGORY_TITLE = "CATEGORY_TITLE";

    private int mCategoryID;
    private GameFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_list);

        Intent intent = getIntent();
        // A missing extra leaves the category ID at 0, which is still sent in the request.
        mCategoryID = intent.getIntExtra(PARAM_CATEGORY_ID, 0);
        String title = intent.getStringExtra(PARAM_CATEGORY_TITLE);
        setTitle(title);
        mFragment = new GameFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_list, mFragment);
        ft.commit();
        // Later pages are requested by GameFragment's load-more handler through this same method.
        requestGameList(mFragment, null, 1);
    }

    @Override
    public void requestGameList(final GeneralFragment fragment, String type, int page) {
        RequestParams params = new RequestParams();
        // Asks for the given page of 10 apps in this category.
        params.add("page", "" + page);
        params.add("size", "10");
        params.add("categoryID", "" + mCategoryID);
        RequestTask.doPost("http://data.appstore.example/api.ashx?action=getcpappsbycategory", AppList.class, params, new RequestListener() {
            public void onSuccess(Object obj) {
                // The fragment passed in gets the reply, so each page lands in the fragment that
                // asked for it.
                fragment.buildComponent(obj);
            }

            public void onFailure(String errorMsg) {
                mContext.showToast(errorMsg);
            }
        });
    }

}
