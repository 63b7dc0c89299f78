/*
 * Pages through apps in a PullAndLoadListView backed by an AppAdapter. Each load-more gesture
 * advances mCurrentPage and asks the host GeneralActivity's requestGameList for that page, passing
 * the type from the arguments. The result comes back through buildComponent, which appends it and
 * tells the list whether everything has been loaded.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.model.json.AppList;
import com.pelvoto.zhuangjibibei.ui.view.PullAndLoadListView;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends GeneralFragment {
    private String mType;
    /**
     * The host requests page 1, so the first load-more asks for page 2.
     */
    private int mCurrentPage = 1;

    private GeneralActivity mActivity;
    private PullAndLoadListView mListView;
    private AppAdapter mAdapter;
    private List<App> mAppList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (GeneralActivity) activity;
        if (null != getArguments()) {
            // The type stays null without arguments, as when GameListActivity creates this
            // fragment.
            mType = getArguments().getString(MainActivity.PARAMS_TYPE);
        }

        mAppList = new ArrayList<App>();
        mAdapter = new AppAdapter(mActivity, mAppList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (PullAndLoadListView) inflater.inflate(R.layout.fragment_game_list, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            public void onLoadMore() {
                mCurrentPage++;
                mActivity.requestGameList(GameFragment.this, mType, mCurrentPage);
            }
        });
        return mListView;
    }

    @Override
    public boolean isLoad() {
        return mAppList.isEmpty();
    }

    @Override
    public void buildComponent(Object obj) {
        AppList appList = (AppList) obj;
        // A null result leaves the list and its loading state unchanged.
        if (null != appList) {
            mAppList.addAll(appList.getList());
            mAdapter.notifyDataSetChanged();
            // Completion is reported once the accumulated count equals the server total; for
            // example, a total of 25 at 10 per page is reached after page 3.
            mListView.onLoadMoreComplete(mAppList.size() == appList.getTotalCount());
        }
    }
}
