/*
 * Shows a swipeable, zoomable pager of images whose URLs arrive in the launching Intent, plus a
 * button that writes the image on the current page to a PNG file. setupView reads the extras and
 * builds one TouchImageView per URL into the shared views list. The anonymous PagerAdapter serves
 * its pages straight from that list. onPageSelected keeps mSelectItem in step with the pager, so
 * the save handler knows which view to write, and tapping any image closes the screen.
 */
package com.pelvoto.zhuangjibibei.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.ui.view.TouchImageView;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 大图查看界面
 * 
 */
public class BigPictureActivity extends GeneralActivity implements
		ViewPager.OnPageChangeListener {
	
	/** picture list */
	public static final String PIC_LIST = "list";
	
	/** selected index */
	public static final String PIC_INDEX = "index_list";
	
	/** view list */
	private List<ImageView> views;
	
	private ViewPager viewPager;
	
	/**
	 * Starting page taken from the PIC_INDEX extra, or -1 when the extra is absent.
	 */
	private int position;
	
	/**
	 * Index into views of the page the save button writes; it starts at the requested index and is
	 * then updated by onPageSelected.
	 */
	private int mSelectItem;
	
	private int gId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookbigpicture);
		setupView();
	}

	private void setupView() {
		
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setOnPageChangeListener(this);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileOutputStream fos = null;
				try {
					// The cast to BitmapDrawable assumes the view holds a bitmap; any other
					// drawable throws and ends in the catch below, with no toast.
					TouchImageView imageView = (TouchImageView) views.get(mSelectItem);
					Drawable drawable = imageView.getDrawable();
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap(); 
					// A random UUID gives every save a new file name, so earlier saves are never
					// overwritten.
					String filename = UUID.randomUUID() + ".png";
					String path = FileUtil.getDefaultPath() + File.separator + filename ;
					File file = new File(path);
					fos = new FileOutputStream(file);
					if (null != bitmap && null != fos) {
						// The success toast appears only when compress reports success; PNG is
						// lossless, so the quality value 80 has no effect.
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
							fos.flush();
							fos.close();
							showToast("图片保存成功("+path+")");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream may already be closed on the success path, so exceptions from
					// flush or close here are ignored to keep them out of the click handler.
					if (null != fos) {
						try {
							fos.flush();
						} catch (IOException e) {
						}
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
		Intent intent = getIntent();
		position = intent.getIntExtra(PIC_INDEX, -1);
		mSelectItem = position;
		
		String[] picUrls = intent.getStringArrayExtra(PIC_LIST);
		views = new ArrayList<ImageView>();
		// The adapter is attached while views is still empty, so this first setCurrentItem has no
		// pages; the later call after notifyDataSetChanged does the real positioning.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(position);
		if (null != picUrls) 
		{
			for (int i = 0; i < picUrls.length; i++) 
			{
				createBigImageView(i+1,picUrls[i]);
			}
			mPagerAdapter.notifyDataSetChanged();
		}
		viewPager.setCurrentItem(mSelectItem);
	}
	
	/**
	 * 生成大图
	 * @param id
	 * @param url
	 */
	private void createBigImageView(int id,String url){
		TouchImageView imageView = new TouchImageView(this);
		imageView.setMaxZoom(4f);
		// The placeholder drawable stays visible until loadImage supplies the real picture; saving
		// before then writes the placeholder.
		imageView.setImageResource(R.drawable.lodin_default);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setTag(url);
		loadImage(url, imageView, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		views.add(imageView);
	}

	/**
	 * Pages are the prebuilt ImageViews themselves, so isViewFromObject compares identity.
	 * instantiateItem adds the view for a position, and destroyItem removes it from the container
	 * but keeps it in views for reuse.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		
		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			 container.removeView(views.get(position));
		}

		@Override
		public int getCount() 
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			container.addView(views.get(position));
			return views.get(position);
		}
	};
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		mSelectItem = position;
	}
	
}
