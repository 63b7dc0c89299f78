/*
 * Shows up to five screenshots for a game detail page in fixed ImageViews; tapping one opens
 * BigPictureActivity with the whole list and that view's index. onAttach reads the pipe-separated
 * URL string and the game id from the arguments and works out the thumbnail size. onCreateView
 * sizes the views and attaches click listeners, and onActivityCreated posts the image loads
 * through the host's loadImage. The host must be a GameDetailActivity, since onAttach casts to it.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.BigPictureActivity;
import com.pelvoto.zhuangjibibei.utils.AsyncDetailBigImageLoader;

// 游戏截图视图
public class PicFragment extends Fragment {
	/**
	 * Key for one string holding all picture URLs separated by "|".
	 */
	public static final String PARAMS_PICLIST = "PARAM_LIST";
	public static final String PARAMS_GAMEID = "PARAM_ID";
	private GameDetailActivity mActivity;
	private int mGameID;
	private int mImageHeight;
	private String[] mPicList;
	private AsyncDetailBigImageLoader mImageLoader;
	private int mImageWidth;

	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ImageView mImageView5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws unless the host is a GameDetailActivity, whose screen width and dip2px
		// are used below.
		mActivity = (GameDetailActivity) activity;
		String pics = getArguments().getString(PARAMS_PICLIST);
		mGameID = getArguments().getInt(PARAMS_GAMEID);
		// split takes a regex, so the pipe is escaped. "a|b" gives two entries, and "a||b" gives
		// three with an empty middle one, which setViewsImages hides. A missing argument makes
		// pics null and throws here.
		mPicList = pics.split("\\|");
		mImageHeight = mActivity.dip2px(150);
		mImageLoader = new AsyncDetailBigImageLoader();
		// Thumbnails are a third of the screen wide; for example, a 1080 px screen gives 360.
		mImageWidth = mActivity.mScreenWidth / 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pic, null);
		mImageView1 = (ImageView) view.findViewById(R.id.image1);
		mImageView2 = (ImageView) view.findViewById(R.id.image2);
		mImageView3 = (ImageView) view.findViewById(R.id.image3);
		mImageView4 = (ImageView) view.findViewById(R.id.image4);
		mImageView5 = (ImageView) view.findViewById(R.id.image5);
		// These full-screen widths are overwritten by setImages on the next call with a third of
		// the screen.
		mImageView1.getLayoutParams().width = mActivity.mScreenWidth;
		mImageView2.getLayoutParams().width = mActivity.mScreenWidth;
		mImageView3.getLayoutParams().width = mActivity.mScreenWidth;
		mImageView4.getLayoutParams().width = mActivity.mScreenWidth;
		mImageView5.getLayoutParams().width = mActivity.mScreenWidth;
		setImages();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setValue();
	}

	private void setValue() {
		if (mPicList != null) {
			// The loads are posted to run 5 ms later through a Handler on the thread that calls
			// onActivityCreated, after the current lifecycle callback returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ImageView[] images = { mImageView1, mImageView2, mImageView3,
							mImageView4, mImageView5 };
					// The loop stops at the shorter of the list and the five views. Pictures past
					// the fifth are not shown, and views past the list's end are left as they are.
					for (int i = 0; i < mPicList.length && i < images.length; i++) {
						setViewsImages(images[i], mPicList[i], i);
					}
				}
			}, 5);
		}
	}

	private void setViewsImages(ImageView imageView, String url, int position) {
		// An empty entry hides its view instead of loading an image.
		if (TextUtils.isEmpty(url)) {
			imageView.setVisibility(View.GONE);
		} else {
			mActivity
					.loadImage(url, imageView, mImageWidth, mImageHeight, null);
		}
	}

	private void setImages() {
		mImageView1.getLayoutParams().width = mImageWidth;
		mImageView2.getLayoutParams().width = mImageWidth;
		mImageView3.getLayoutParams().width = mImageWidth;
		mImageView4.getLayoutParams().width = mImageWidth;
		mImageView5.getLayoutParams().width = mImageWidth;
		mImageView1.setOnClickListener(new ImageClickListener(0));
		mImageView2.setOnClickListener(new ImageClickListener(1));
		mImageView3.setOnClickListener(new ImageClickListener(2));
		mImageView4.setOnClickListener(new ImageClickListener(3));
		mImageView5.setOnClickListener(new ImageClickListener(4));
	}

	/**
	 * Remembers its fixed view index. A click passes the full list plus this index, even when
	 * fewer pictures than views exist.
	 */
	class ImageClickListener implements View.OnClickListener {

		int index;

		public ImageClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, BigPictureActivity.class);
			intent.putExtra(BigPictureActivity.PIC_LIST, mPicList);
			intent.putExtra(BigPictureActivity.PIC_INDEX, index);
			startActivity(intent);
		}

	}
}
