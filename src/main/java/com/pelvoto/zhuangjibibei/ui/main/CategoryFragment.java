/*
 * Shows the category list in a PullAndLoadListView and opens GameListActivity for the tapped
 * category, passing its ID and name. Categories arrive through buildComponent, which appends them
 * to the list backing CategoryAdapter and marks loading finished. There is no paging, so a
 * load-more request is answered as complete at once. The host must be a MainActivity, and onAttach
 * must run before onCreate because the adapter's constructor reads mActivity. isLoad returns true
 * while no category has arrived.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.Category;
import com.pelvoto.zhuangjibibei.ui.view.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends GeneralFragment {
    //region var components
    private MainActivity mActivity;
    private PullAndLoadListView mListView;
    private CategoryAdapter mAdapter;
    private List<Category> mCategoryList;
    //endregion

    //region override
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryList = new ArrayList<Category>();
        // The adapter holds this same list object, so later addAll calls appear after
        // notifyDataSetChanged.
        mAdapter = new CategoryAdapter(mCategoryList);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (PullAndLoadListView) inflater.inflate(R.layout.fragment_game_list, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Categories come in one batch, so a load-more gesture just ends with the list
                // reported as complete.
                mListView.onLoadMoreComplete(true);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mCategoryList directly.
                Category category = mCategoryList.get(position);
                Intent pIntent = new Intent(mActivity, GameListActivity.class);
                pIntent.putExtra(GameListActivity.PARAM_CATEGORY_ID, category.getID());
                pIntent.putExtra(GameListActivity.PARAM_CATEGORY_TITLE, category.getName());
                startActivity(pIntent);
            }
        });

        return mListView;
    }

    @Override
    public boolean isLoad() {
        return mCategoryList.isEmpty();
    }

    @Override
    public void buildComponent(Object obj) {
        // A null result is ignored and leaves the list unchanged; any other value goes through an
        // unchecked cast to a List of Category.
        if (null != obj) {
            List<Category> catList = (List<Category>) obj;
            mCategoryList.addAll(catList);
            mAdapter.notifyDataSetChanged();
            mListView.onLoadMoreComplete(true);
        }
    }
    // endregion

    //region class CategoryAdapter
    class CategoryAdapter extends BaseAdapter {
        private int mWidth;
        private int mHeight;
        private List<Category> mList;

        public CategoryAdapter(List<Category> list) {
            this.mList = list;
            mHeight = mActivity.dip2px(50);
            mWidth = mHeight;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Category getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            View view = mActivity.getLayoutInflater().inflate(R.layout.adapter_category, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.category_logo);
            TextView titleText = (TextView) view.findViewById(R.id.category_name);

            Category category = mList.get(position);
            mActivity.loadImage(category.getImageUrl(), imageView, mWidth, mHeight);
            titleText.setText(category.getName());
            return view;
        }
    }
    //endregion
}
