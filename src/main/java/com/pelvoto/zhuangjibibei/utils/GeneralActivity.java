/*
 * Base activity with helpers shared by the screens. onCreate records the screen width and builds
 * one set of image options: a placeholder while loading, with memory and disk caching. The load
 * dialog is created on first use and reused. requestGameList fetches one page of apps for a
 * fragment. Subclasses must call super.onCreate before using loadImage, since mOptions is set
 * there.
 */
package com.pelvoto.zhuangjibibei.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.json.AppList;
import com.pelvoto.zhuangjibibei.ui.main.GeneralFragment;
import com.pelvoto.zhuangjibibei.ui.main.dialog.LoadProgressDialog;
import com.pelvoto.zhuangjibibei.utils.net.RequestListener;
import com.pelvoto.zhuangjibibei.utils.net.RequestTask;

/**
 * 所有界面的基类
 */
public class GeneralActivity extends FragmentActivity {
    public int mScreenWidth;
    /**
     * Points to this instance, so an anonymous inner class can reach the activity without
     * qualifying this.
     */
    protected GeneralActivity mContext;
    private LoadProgressDialog mLoadDialog;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lodin_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 11 dip at density 1.5 is 16.5,
     * plus 0.5 gives 17.
     */
    public int dip2px(int dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, mOptions, listener);
    }

    public void loadImage(String url, ImageView imageView, int width, int height) {
        loadImage(url, imageView, width, height, null);
    }

    /**
     * The ImageSize tells the loader the target size, so the image is decoded for that size and
     * not the view's measured size.
     */
    public void loadImage(String url, ImageView imageView, int width, int height, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), mOptions,
                new ImageSize(width, height), listener, null);
    }

    public void showLoadDialog() {
        if (mLoadDialog == null) {
            mLoadDialog = new LoadProgressDialog(this);
        }
        mLoadDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissLoadDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 设置标题栏文字，返回键关闭当前界面
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.common_title)).setText(title);
        // Needs a layout with common_title and bt_back, or findViewById returns null here. A
        // String argument picks this overload over Activity.setTitle(CharSequence), so the window
        // title is not changed.
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 请求首页某一类型的应用列表，每页10条
     */
    public void requestGameList(final GeneralFragment fragment, String type, int page) {
        RequestParams params = new RequestParams();
        params.add("type", type);
        params.add("page", "" + page);
        params.add("size", "10");
        // The reply is parsed as AppList and passed to the fragment untyped, so buildComponent
        // must cast it back. Failures only show a toast; the fragment is not told.
        RequestTask.doPost(Constants.MAIN_APP, AppList.class, params, new RequestListener() {
            @Override
            public void onSuccess(Object obj) {
                fragment.buildComponent(obj);
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }
}
