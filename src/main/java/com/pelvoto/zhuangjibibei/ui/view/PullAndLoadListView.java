/*
 * ListView that asks its listener for the next page once the last data row scrolls into view. A
 * footer with a spinner and label is added at construction; onScroll sets a busy flag and calls
 * onLoadMore, and the caller must answer with onLoadMoreComplete to allow the next request.
 * Passing true there marks everything loaded and removes the footer.
 */
package com.pelvoto.zhuangjibibei.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;

/**
 * 滑到最后一行时加载下一页的ListView
 */
public class PullAndLoadListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private View mFooterView;
    private View mProgressView;
    private TextView mLabelTextView;
    private boolean mIsLoadingMore;
    private boolean mIsAllLoaded;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false);
        mProgressView = mFooterView.findViewById(R.id.pull_to_load_progress);
        mLabelTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        // Adding the footer as not selectable keeps it from taking clicks as if it were a row.
        addFooterView(mFooterView, null, false);
        // The list listens to its own scrolling; a later setOnScrollListener call from outside
        // would replace this and stop automatic loading.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * With one footer and 10 rows totalItemCount is 11; first visible 5 with 5 visible gives 10 >=
     * 10, so page two is requested. A list holding only the footer never triggers.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 有数据且最后一行(页脚之前)可见时加载下一页
        boolean lastRowVisible = totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
        if (mOnLoadMoreListener != null && lastRowVisible && !mIsLoadingMore && !mIsAllLoaded) {
            // Setting the flag first stops the many onScroll calls of one fling from requesting
            // the same page repeatedly.
            mIsLoadingMore = true;
            mProgressView.setVisibility(View.VISIBLE);
            mLabelTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * @param isAllLoaded true时已全部加载，不再加载并去掉页脚
     */
    public void onLoadMoreComplete(boolean isAllLoaded) {
        mIsLoadingMore = false;
        mIsAllLoaded = isAllLoaded;
        if (isAllLoaded) {
            removeFooterView(mFooterView);
        } else {
            mProgressView.setVisibility(View.GONE);
            mLabelTextView.setText(R.string.pull_to_refresh_footer_pull_label);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
